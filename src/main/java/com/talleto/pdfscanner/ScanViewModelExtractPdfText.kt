package com.talleto.pdfscanner

import android.net.Uri

/**
 * Pdf variant; a null uri goes to the repository without any check here.
 */
suspend fun ScanViewModel.extractPdfText(uri: Uri?) = repo.extractTextFromPdf(uri)
