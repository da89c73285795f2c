package com.talleto.pdfscanner

import android.graphics.Bitmap

/**
 * Same repository call as extractPreviewText; a null bitmap is passed on unchecked.
 */
suspend fun ScanViewModel.extractBitmapText(bitmap: Bitmap?) =
        repo.extractText(bitmap)
