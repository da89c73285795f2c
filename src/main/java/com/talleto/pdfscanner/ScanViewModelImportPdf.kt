/*
 * Hands a uri to the repository's addImportedPdf; a null uri throws NullPointerException.
 */
package com.talleto.pdfscanner

import android.net.Uri

suspend fun ScanViewModel.importPdfDocument(uri: Uri?) = repo.addImportedPdf(uri!!)
