// Stand-in for ML Kit's InputImage (com.google.mlkit vision-common), which cannot run under
// Robolectric: it only holds the bitmap that the TextRecognizer stand-in reads.
package com.google.mlkit.vision.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import java.io.IOException

class InputImage private constructor(val bitmap: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage =
            InputImage(if (rotationDegrees == 0) bitmap else Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(rotationDegrees.toFloat()) }, true))

        @JvmStatic
        fun fromFilePath(context: Context, uri: Uri): InputImage =
            InputImage(context.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) ?: throw IOException("Cannot read image $uri"))
    }
}
