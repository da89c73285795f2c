package com.talleto.pdfscanner

import android.net.Uri

/**
 * A null uri stops here with a NullPointerException; no other validation happens here.
 */
suspend fun ScanViewModel.importImageDocument(uri: Uri?) = repo.addImage(uri!!)
