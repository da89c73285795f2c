/*
 * Captures both sides of an ID card, from the camera or an image picker, decodes each into a
 * bitmap held in local state, and shows the two side by side. A camera result reports only
 * success, so the side and the target Uri are recorded in state before launch. These state holders
 * are passed to IdCardScreenGlassCardContent together with both launchers, and the camera callback
 * reads them back. Decoding runs on the IO dispatcher in the screen's coroutine scope, and a
 * failure becomes the view model's message, which AppScaffold shows as a toast.
 */
package com.talleto.pdfscanner

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun IdCardScreen(nav: NavHostController, vm: ScanViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val front = remember { mutableStateOf<Bitmap?>(null) }
    val back = remember { mutableStateOf<Bitmap?>(null) }
    // Any value other than "front" sends a camera result to the back side.
    val targetSide = remember { mutableStateOf("front") }
    // TakePicture returns only a Boolean, so the Uri the camera wrote to must be kept here until
    // the result arrives.
    val pendingCaptureUri = remember { mutableStateOf<Uri?>(null) }
    // Decodes the image into the given side; a cancelled capture or pick never gets here.
    fun load(uri: Uri, side: MutableState<Bitmap?>) = scope.launch {
        try {
            // The bitmap is decoded off the main thread; the assignment happens back in the
            // screen's scope, so recomposition sees the new side.
            side.value = withContext(Dispatchers.IO) { vm.loadImageBitmap(uri) }
        } catch (e: Exception) {
            // A decode failure leaves the side as it was and reports the error as a toast.
            vm.message = e.message
        }
    }
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val uri = pendingCaptureUri.value
        // A cancelled or failed capture, or a missing Uri, leaves both sides unchanged.
        if (ok && uri != null) load(uri, if (targetSide.value == "front") front else back)
    }
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) load(uri, if (front.value == null) front else back)
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TopBar("ID Card", "Capture front and back", Icons.Filled.CreditCard) { nav.popBackStack() }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            IdCardSide("Front", front.value, Modifier.weight(1f))
            IdCardSide("Back", back.value, Modifier.weight(1f))
        }
        IdCardScreenGlassCardContent(imagePicker, vm, nav, context, cameraLauncher, targetSide, pendingCaptureUri, front, back)(this)
    }
}

// One side as captured, or a box labelled with the side until then.
@Composable
private fun IdCardSide(label: String, bitmap: Bitmap?, modifier: Modifier) {
    // An aspect ratio of 1.58 means a box 158 dp wide is 100 dp tall.
    Box(modifier.aspectRatio(1.58f).background(Border, RoundedCornerShape(14.dp)), contentAlignment = Alignment.Center) {
        if (bitmap != null) Image(bitmap.asImageBitmap(), label, Modifier.fillMaxSize())
        else Text("$label side", color = TextSecondary)
    }
}

// A new, empty file in the cache folder for the camera app to write, as a FileProvider Uri.
internal fun newCaptureUri(context: android.content.Context): android.net.Uri =
    androidx.core.content.FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", java.io.File.createTempFile("capture-", ".jpg", context.cacheDir))
