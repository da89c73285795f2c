/*
 * Shows a live back-camera preview with a gallery button and a capture button, and hands whichever
 * image the user picks or takes to the view model. For a gallery pick, "ocr" mode sends the image
 * to text extraction and returns to the "ocr" route, and any other mode loads it as a page and
 * opens "edit". A capture is written to a cache file and passed, with the mode, view model and nav
 * controller, to ImageSavedCallback on the main thread. The camera is bound in a launched effect
 * keyed on the lifecycle owner, and captures run on a single-thread executor that
 * CameraExecutorDisposable receives when the composition leaves.
 */
package com.talleto.pdfscanner

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeFloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import java.io.File
import java.util.concurrent.Executors

@Composable
fun CameraScannerScreen(nav: NavHostController, vm: ScanViewModel, mode: String) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // Remembered so that recompositions keep one preview view and one capture use case, and the
    // use case bound below is the one the capture button calls takePicture on.
    val previewView = remember { PreviewView(context) }
    val capture = remember { ImageCapture.Builder().build() }
    // A new executor is made only once per composition, so every capture from this screen runs on
    // the same background thread.
    val cameraExecutor = remember { Executors.newSingleThreadExecutor() }
    DisposableEffect(cameraExecutor) { CameraExecutorDisposable(cameraExecutor) }
    LaunchedEffect(owner) {
        val provider = ProcessCameraProvider.awaitInstance(context)
        val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
        // The provider is shared by the whole process, so use cases bound by an earlier run are
        // cleared before this pair is bound to the owner's lifecycle.
        provider.unbindAll()
        provider.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
    }
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // popBackStack("ocr", false) returns to the existing OCR entry and keeps it, so the
        // extracted text shows there; other modes push the editor on top.
        if (mode == "ocr") { vm.extractText(uri); nav.popBackStack("ocr", false) } else { vm.loadImagePage(uri); nav.navigate("edit") }
    }
    Column(Modifier.fillMaxSize()) {
        AndroidView({ previewView }, Modifier.weight(1f).fillMaxWidth())
        Row(Modifier.fillMaxWidth().padding(16.dp), Arrangement.SpaceEvenly, Alignment.CenterVertically) {
            IconButton({ gallery.launch("image/*") }) { Icon(Icons.Filled.PhotoLibrary, "Gallery", tint = Purple) }
            LargeFloatingActionButton({
                // The millisecond timestamp gives each capture its own file name in the cache
                // folder.
                val file = File(context.cacheDir, "capture_${System.currentTimeMillis()}.jpg")
                val callback = ImageSavedCallback(file, mode, vm, nav, context)
                val main = ContextCompat.getMainExecutor(context)
                // Saved on the camera thread; the callback toasts and navigates, so it runs on the main thread.
                capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) = main.execute { callback.onImageSaved(outputFileResults) }
                    override fun onError(exception: ImageCaptureException) = main.execute { callback.onError(exception) }
                })
            }, containerColor = Purple, contentColor = Color.White) { Icon(Icons.Filled.CameraAlt, "Capture") }
        }
    }
}
