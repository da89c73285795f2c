/*
 * Extension that saves the view model's ocrText through repo.saveText.
 */
package com.talleto.pdfscanner

suspend fun ScanViewModel.saveOcrText() { repo.saveText(ocrText) }
