/*
 * Robolectric tests of the document list through the real MainActivity, driven by the Ui helper.
 * They cover importing a PDF and an image, renaming, favouriting and deleting, and the refusal of
 * a blank or taken name and of an unreadable image. Test files are written to the app's cache or
 * files directory and reach the app as FileProvider Uris. Checks wait with ui.until because Room
 * and the view model finish their work off the main thread.
 */
package com.talleto.pdfscanner

import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// A phone's screen, tall enough for the rows the tests use.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DocumentsTest {
    /**
     * Its cacheDir and filesDir start empty in each test, which the final directory listing
     * depends on.
     */
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * The authority must match the provider the app declares for these files.
     */
    private fun uri(file: File): Uri = FileProvider.getUriForFile(ctx, "com.talleto.pdfscanner.fileprovider", file)

    /**
     * A blank 200x100 PNG. The first test expects the same size after import and the swapped size
     * after Rotate.
     */
    private fun png(name: String) = File(ctx.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun importedPdfAndImageAreListedAndTheImageRotatesInTheViewer() {
        val ui = Ui()
        ui.click("Import PDF")
        // A one-page PDF made with PDFBox, returned from the Files picker.
        ui.pick("Files", uri(File(ctx.cacheDir, "in.pdf").also { f -> PDDocument().use { it.addPage(PDPage()); it.save(f) } }))
        ui.until { ui.texts().any { it.endsWith(".pdf") } }
        ui.click("Back")
        ui.pick("Photos", uri(png("in.png")))
        // The picked PNG is expected to be listed under a .jpg name.
        ui.until { ui.texts().any { it.endsWith(".jpg") } }
        assertTrue(ui.texts().any { it.endsWith(".pdf") })
        ui.click(ui.texts().first { it.endsWith(".jpg") })
        ui.until { ui.vm.currentPreview != null }
        // 200 wide and 100 high before rotation, then 100 by 200 after one Rotate.
        assertEquals(200 to 100, ui.vm.currentPreview!!.run { width to height })
        ui.click("Rotate")
        assertEquals(100 to 200, ui.vm.currentPreview!!.run { width to height })
    }

    @Test
    fun filesRenamesFavouritesAndDeletes() {
        val ui = Ui()
        val old = runBlocking { ui.vm.repo.addDocument(png("Old.png").copyTo(File(ctx.filesDir, "Old.png")), "IMG", 1) }
        // The pause keeps the two timestamps apart, so New.png is listed above Old.png and the
        // first Rename button belongs to it.
        Thread.sleep(5)
        runBlocking { ui.vm.repo.addDocument(png("New.png").copyTo(File(ctx.filesDir, "New.png")), "IMG", 1) }
        ui.click("View All", 1)
        ui.waitFor("Old.png")
        ui.click("Rename")
        ui.type("Card")
        ui.click("Rename")
        ui.waitFor("Card.png")
        // The rename must move the file on disk, not only the listed name.
        assertTrue(File(ctx.filesDir, "Card.png").exists() && !File(ctx.filesDir, "New.png").exists())
        // Favouriting the second row, Old.png, is expected to lift it above the newer Card.png.
        ui.click("Favorite", 1)
        ui.until("Old.png first") { ui.texts().indexOf("Old.png") < ui.texts().indexOf("Card.png") }
        // After that reorder the second row is Card.png, so its row and file are the ones deleted.
        ui.click("Delete", 1)
        ui.until { !ui.shows("Card.png") }
        assertFalse(File(ctx.filesDir, "Card.png").exists())
        assertEquals(listOf(old.id), runBlocking { ui.vm.repo.documents.first() }.map { it.id })
    }

    @Test
    fun blankOrTakenRenameKeepsTheNameAndAnUnreadableImageStoresNothing() {
        val ui = Ui()
        val doc = runBlocking { ui.vm.repo.addDocument(File(ctx.filesDir, "Notes.txt").apply { writeText("x") }, "TXT", 1) }
        val other = File(ctx.filesDir, "Other.txt").apply { writeText("y") }
        // A blank name still toasts "Renamed" but keeps Notes.txt, as the last assertions show.
        ui.vm.rename(doc, " ")
        ui.until { ShadowToast.getTextOfLatestToast() == "Renamed" }
        // Other.txt exists only on disk, not in the repository, and must not be overwritten. The
        // second toast is awaited without checking its text.
        ui.vm.rename(doc, "Other")
        ui.until { ShadowToast.shownToastCount() == 2 }
        assertEquals("y", other.readText())
        // missing.png was never written, so opening its Uri fails. The error toast must name the
        // file, and no row or file may be added.
        ui.vm.importImage(uri(File(ctx.filesDir, "missing.png"))) {}
        ui.until { ShadowToast.getTextOfLatestToast() != "Renamed" }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.png"))
        assertEquals(listOf("Notes.txt"), runBlocking { ui.vm.repo.documents.first() }.map { it.fileName })
        // Only the two text files may remain: no renamed copy and no imported image.
        assertEquals(listOf("Notes.txt", "Other.txt"), ctx.filesDir.list()!!.sorted())
    }
}
