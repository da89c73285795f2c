/*
 * Calls the document extensions on a real ScanViewModel. The test writes a two-page PDF, reads its
 * text back, imports a PNG and reads its text, deletes the import, and lays long text over several
 * PDF pages. Files are passed as FileProvider Uris, as the screens pass them.
 */
package com.talleto.pdfscanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {
    @Test
    fun extensionsSaveReadImportAndDeleteThroughTheRepository() = runBlocking {
        val vm = Ui().vm
        // The same white bitmap is passed twice, so the PDF gets two identical pages.
        val page = Bitmap.createBitmap(1240, 1754, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        Canvas(page).drawText("REPOSITORY PAGE", 60f, 250f, Paint().apply { textSize = 90f })
        val pdf = vm.savePagesAsPdfDocument("pages", listOf(page, page))
        assertEquals(listOf("pages.pdf", "PDF", "2"), listOf(pdf.fileName, pdf.fileType, pdf.pageCount.toString()))
        // Typed Uri? so that the extensions, not the view model's own Uri members, are called.
        val uri: (String) -> Uri? = { FileProvider.getUriForFile(vm.repo.context, "com.talleto.pdfscanner.fileprovider", File(it)) }
        // Each page's text, with pages separated by a blank line.
        assertEquals("REPOSITORY PAGE\n\nREPOSITORY PAGE", vm.extractPdfText(uri(pdf.filePath)))
        val png = File(vm.repo.context.filesDir, "page.png").apply { outputStream().use { page.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val image = vm.importImageDocument(uri(png.path))
        // The imported copy, reloaded from its own stored path, must still read as the drawn line.
        assertEquals("REPOSITORY PAGE", vm.extractBitmapText(vm.loadImageBitmap(uri(image.filePath))))
        vm.deleteDocument(image)
        assertFalse(File(image.filePath).exists())
        // 40 short paragraphs need more than the first page; the stored count follows the PDF.
        val text = vm.repo.saveTextAsPdf((1..40).joinToString("\n") { "Line $it" })
        // Both the stored pageCount and PDFBox's count of the saved file must be 2.
        assertEquals(listOf(2, 2), listOf(text.pageCount, Loader.loadPDF(File(text.filePath)).use { it.numberOfPages }))
    }
}
