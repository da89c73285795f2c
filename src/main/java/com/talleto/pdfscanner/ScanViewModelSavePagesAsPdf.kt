/*
 * Extension that saves bitmap pages as a PDF via repo.savePdfFromBitmaps, passing the name only
 * when it is non-null.
 */
package com.talleto.pdfscanner

import com.talleto.pdfscanner.data.ScanDocument

suspend fun ScanViewModel.savePagesAsPdfDocument(cleanName: String?, snapshot: List<android.graphics.Bitmap>): ScanDocument = if (cleanName == null) repo.savePdfFromBitmaps(snapshot) else repo.savePdfFromBitmaps(snapshot, cleanName)
