/*
 * Handles the result of a CameraX capture written to a file. The photo is decoded and sent either
 * to text extraction or to the page list, depending on mode.
 */
package com.talleto.pdfscanner

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.navigation.NavHostController
import java.io.File

// CameraScannerScreen - image capture callback
internal class ImageSavedCallback(
    private val file: File,
    private val mode: String,
    private val vm: ScanViewModel,
    private val nav: NavHostController,
    private val context: Context,
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        // If the file cannot be decoded, the callback does nothing: it shows no message and does
        // not navigate.
        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
        if (bitmap != null) {
            // In "ocr" mode, once extraction finishes, the back stack is popped to the "ocr"
            // destination and that destination is kept. Any other mode appends the page and opens
            // "edit".
            if (mode == "ocr") vm.extractBitmapText(bitmap) { nav.popBackStack("ocr", false) } else { vm.addPage(bitmap); nav.navigate("edit") }
        }
    }

    /**
     * A failed capture only shows a short toast; the screen stays where it is.
     */
    override fun onError(exception: ImageCaptureException) {
        Toast.makeText(context, "Capture failed", Toast.LENGTH_SHORT).show()
    }
}
