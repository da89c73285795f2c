package com.talleto.pdfscanner

import android.net.Uri

/**
 * The repository decodes the bitmap; this wrapper adds no caching.
 */
suspend fun ScanViewModel.loadImageBitmap(uri: Uri?) = repo.bitmapFromUri(uri)
