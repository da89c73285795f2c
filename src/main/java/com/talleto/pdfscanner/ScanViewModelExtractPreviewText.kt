package com.talleto.pdfscanner

import android.graphics.Bitmap

/**
 * Same repository call as extractBitmapText; the two stay interchangeable; a null bitmap stops here with a NullPointerException.
 */
suspend fun ScanViewModel.extractPreviewText(bitmap: Bitmap?) =
        repo.extractText(bitmap!!)
