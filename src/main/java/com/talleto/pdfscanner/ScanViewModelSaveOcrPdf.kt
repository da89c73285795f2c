/*
 * Passes the view model's current ocrText to the repository's saveTextAsPdf.
 */
package com.talleto.pdfscanner

suspend fun ScanViewModel.saveOcrPdf() = repo.saveTextAsPdf(ocrText)
