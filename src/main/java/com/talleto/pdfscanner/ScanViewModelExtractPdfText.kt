package com.talleto.pdfscanner

import android.net.Uri

/**
 * Pdf variant; a null uri stops here with a NullPointerException.
 */
suspend fun ScanViewModel.extractPdfText(uri: Uri?) = repo.extractTextFromPdf(uri!!)
