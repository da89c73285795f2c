/*
 * Passes a document and its new name to the repository's rename.
 */
package com.talleto.pdfscanner

import com.talleto.pdfscanner.data.ScanDocument

suspend fun ScanViewModel.renameDocument(doc: ScanDocument, name: String) = repo.rename(doc, name)
