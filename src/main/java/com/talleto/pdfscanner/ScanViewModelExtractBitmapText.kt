package com.talleto.pdfscanner

import android.graphics.Bitmap

/**
 * Same repository call as extractPreviewText; a null bitmap stops here with a NullPointerException.
 */
suspend fun ScanViewModel.extractBitmapText(bitmap: Bitmap?) =
        repo.extractText(bitmap!!)
