/*
 * Passes the document to the repository's delete and returns its result.
 */
package com.talleto.pdfscanner

import com.talleto.pdfscanner.data.ScanDocument

suspend fun ScanViewModel.deleteDocument(doc: ScanDocument) = repo.delete(doc)
