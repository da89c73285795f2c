/*
 * Tests the OCR screen end to end. Text drawn into a PNG or onto PDF pages must be read back,
 * counted in words, and saved as TXT or PDF. A blank image, an unreadable Uri and a camera capture
 * must each be handled. The camera's frame comes from the camera.frame system property, which is
 * set before Capture and cleared in finally. docs() opens its own database to see what the app
 * stored.
 */
package com.talleto.pdfscanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.core.content.FileProvider
import com.talleto.pdfscanner.data.AppDatabase
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class OcrTest {
    /**
     * A getter, so each use asks Robolectric for the current test's application.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val paint = Paint().apply { textSize = 56f; color = Color.BLACK }

    /**
     * The default writer does nothing and creates no file, which is how "missing.png" stays
     * unreadable.
     */
    private fun uri(name: String, write: (File) -> Unit = {}): Uri =
        FileProvider.getUriForFile(ctx, "com.talleto.pdfscanner.fileprovider", File(ctx.cacheDir, name).also(write))

    /**
     * The file name carries the text, so each text gets its own PNG. image("") is a plain white
     * image.
     */
    private fun image(text: String) = uri("img$text.png") { f ->
        val bitmap = Bitmap.createBitmap(900, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        Canvas(bitmap).drawText(text, 40f, 120f, paint)
        f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun pdf(vararg pages: String) = uri("pages.pdf") { f ->
        val doc = PdfDocument()
        pages.forEachIndexed { i, text ->
            val page = doc.startPage(PdfDocument.PageInfo.Builder(600, 300, i + 1).create())
            page.canvas.drawText(text, 40f, 150f, paint)
            doc.finishPage(page)
        }
        f.outputStream().use(doc::writeTo)
        doc.close()
    }

    /**
     * Reads the first emission of the documents flow, then closes this extra database.
     */
    private fun docs() = AppDatabase.create(ctx).let { db -> runBlocking { db.scanDao().documents().first() }.also { db.close() } }

    /**
     * The latest toast may be null. Null counts as "not yet" rather than failing the condition.
     */
    private fun toast(ui: Ui, cond: (String) -> Boolean) = ui.until("toast") { ShadowToast.getTextOfLatestToast()?.toString()?.let(cond) == true }

    @Test
    fun readsAnImageSavesItAsTxtAndReadsEveryPdfPage() {
        val ui = Ui()
        ui.click("OCR Scanner")
        ui.pick("Image", image("QUICK BROWN FOX"))
        // QUICK BROWN FOX is 3 words.
        ui.waitFor("3 words")
        assertTrue(ui.shows("QUICK BROWN FOX"))
        ui.click("Save TXT")
        ui.until { docs().isNotEmpty() }
        val txt = docs().single()
        assertEquals("TXT", txt.fileType)
        assertEquals("QUICK BROWN FOX", File(txt.filePath).readText())
        ui.pick("Read PDF", pdf("GREEN APPLE", "YELLOW LEMON"))
        // 4 words over two pages. Here the page texts are joined by a single newline.
        ui.waitFor("4 words")
        assertEquals("GREEN APPLE\nYELLOW LEMON", ui.vm.ocrText)
    }

    @Test
    fun readsTextFromTheCamera() {
        val ui = Ui()
        image("CAMERA TEXT")
        // The path of the image written just above.
        System.setProperty("camera.frame", File(ctx.cacheDir, "imgCAMERA TEXT.png").path)
        try {
            ui.click("OCR Scanner")
            ui.click("Scan Image")
            ui.click("Capture")
            ui.waitFor("2 words")
            assertEquals("CAMERA TEXT", ui.vm.ocrText)
            assertTrue(ui.shows("OCR Result"))
        } finally {
            System.clearProperty("camera.frame")
        }
    }

    @Test
    fun noTextUnreadableUriAndLongTextOverPages() {
        val ui = Ui()
        ui.click("OCR Scanner")
        ui.pick("Image", image(""))
        toast(ui) { it == "No text detected" }
        ui.pick("Image", uri("missing.png"))
        toast(ui) { it.startsWith("OCR failed") }
        // 40 lines typed into the first text field, more than one PDF page holds.
        ui.type((1..40).joinToString("\n") { "Line $it of a long text" })
        ui.click("Save PDF")
        ui.until { docs().isNotEmpty() }
        val pdf = docs().single()
        val pages = Loader.loadPDF(File(pdf.filePath)).use { it.numberOfPages }
        assertTrue(pages > 1)
        // The stored pageCount must equal the saved file's real page count.
        assertEquals(pages, pdf.pageCount)
    }
}
