package com.talleto.pdfscanner

import android.net.Uri

/**
 * The repository decodes the bitmap; this wrapper adds no caching, and a null uri stops here with a NullPointerException.
 */
suspend fun ScanViewModel.loadImageBitmap(uri: Uri?) = repo.bitmapFromUri(uri!!)
