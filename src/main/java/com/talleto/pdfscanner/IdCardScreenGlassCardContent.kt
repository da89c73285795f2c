/*
 * Shows the ID card capture area followed by two buttons: one imports an ID image through the
 * picker, the other saves the captured front and back bitmaps as a two-page PDF. The class holds
 * the launchers, view model, nav controller and caller-owned states. The capture section receives
 * the camera launcher, the targetSide and pendingCaptureUri states and newCaptureUri. The save
 * button only reads front and back when it is clicked. A save clears the view model's pages, adds
 * front then back, writes the PDF and opens the files route from the save callback.
 */
package com.talleto.pdfscanner

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

class IdCardScreenGlassCardContent(
    private val imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val vm: ScanViewModel,
    private val nav: NavHostController,
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val targetSide: MutableState<String>,
    private val pendingCaptureUri: MutableState<Uri?>,
    private val front: MutableState<Bitmap?>,
    private val back: MutableState<Bitmap?>,
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        // BoxWithConstraints gives the capture section a scope that knows the available width, and
        // that scope is passed to invoke as this.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // The same MutableState objects are passed on, so any change the capture section makes
            // to them is seen by the caller.
            IdCardCaptureContent(context, cameraLauncher, targetSide, pendingCaptureUri, ::newCaptureUri).invoke(this)
        }
        DarkButton(
            text = "Import ID Image",
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Filled.PhotoLibrary,
            onClick = remember(imagePicker) {
                {
                    imagePicker.launch("image/*")
                }
            },
        )
        DarkButton(
            text = "Save as PDF",
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Filled.PictureAsPdf,
            onClick = remember(vm, nav, context) {
                {
                    // Values are read at click time, so the remembered lambda sees the latest
                    // captures even though front and back are not remember keys.
                    // A missing side is dropped here, so the size check counts captured sides; the
                    // order stays front, then back.
                    val pages = listOfNotNull(front.value, back.value)
                    // Both sides are required before the PDF is written.
                    if (pages.size == 2) {
                        // Clearing first keeps pages from an earlier document out of this PDF.
                        vm.clearPages()
                        pages.forEach {
                            vm.addPage(it)
                        }
                        // Navigation happens inside the callback given to savePagesAsPdf, not
                        // right after the call.
                        vm.savePagesAsPdf {
                            nav.navigate("files")
                        }
                    } else {
                        // With zero or one side captured, the view model is left untouched and
                        // only a short toast appears.
                        Toast.makeText(context, "Capture both sides first", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            },
        )
    }
}
