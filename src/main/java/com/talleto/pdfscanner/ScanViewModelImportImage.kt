package com.talleto.pdfscanner

import android.net.Uri

/**
 * The nullable uri reaches addImage as is; no validation happens here.
 */
suspend fun ScanViewModel.importImageDocument(uri: Uri?) = repo.addImage(uri)
