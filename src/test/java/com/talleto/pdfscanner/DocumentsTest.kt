package com.talleto.pdfscanner

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.semantics.SemanticsActions.SetText
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// A phone's screen, tall enough for the rows the tests use.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DocumentsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    private fun uri(file: File): Uri = FileProvider.getUriForFile(ctx, "com.talleto.pdfscanner.fileprovider", file)

    private fun png(name: String) = File(ctx.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    // Answers the picker the screen started, as the host would.
    private fun pick(ui: Ui, card: String, file: File) {
        ui.click(card)
        val shadow = shadowOf(ui.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri(file)))
    }

    // The semantics nodes of the compose view within a window (the activity's or a dialog's).
    private fun nodes(v: View): List<SemanticsNode> {
        fun root(v: View): ViewRootForTest? = v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
        return all(root(v)!!.apply { measureAndLayoutForTest() }.semanticsOwner.rootSemanticsNode)
    }

    private fun press(v: View, label: String, n: Int = 0) =
        nodes(v).filter { OnClick in it.config && label in it.config.toString() }[n].config[OnClick].action!!()

    @Test
    fun importedPdfAndImageAreListedAndTheImageRotatesInTheViewer() {
        val ui = Ui()
        ui.click("Import PDF")
        pick(ui, "Files", File(ctx.cacheDir, "in.pdf").also { f -> PDDocument().use { it.addPage(PDPage()); it.save(f) } })
        ui.until { ui.texts().any { it.endsWith(".pdf") } }
        ui.click("Back")
        pick(ui, "Photos", png("in.png"))
        ui.until { ui.texts().any { it.endsWith(".jpg") } }
        assertTrue(ui.texts().any { it.endsWith(".pdf") })
        ui.click(ui.texts().first { it.endsWith(".jpg") })
        ui.until { ui.vm.currentPreview != null }
        assertEquals(200 to 100, ui.vm.currentPreview!!.run { width to height })
        ui.click("Rotate")
        assertEquals(100 to 200, ui.vm.currentPreview!!.run { width to height })
    }

    @Test
    fun filesRenamesFavouritesAndDeletes() {
        val ui = Ui()
        val old = runBlocking { ui.vm.repo.addDocument(png("Old.png").copyTo(File(ctx.filesDir, "Old.png")), "IMG", 1) }
        Thread.sleep(5)
        runBlocking { ui.vm.repo.addDocument(png("New.png").copyTo(File(ctx.filesDir, "New.png")), "IMG", 1) }
        val screen = ui.activity.window.decorView
        ui.waitFor("View All")
        press(screen, "View All", 1)
        ui.waitFor("Old.png")
        press(screen, "Rename")
        ui.idle()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        nodes(dialog).first { SetText in it.config }.config[SetText].action!!(AnnotatedString("Card"))
        press(dialog, "Rename")
        ui.waitFor("Card.png")
        assertTrue(File(ctx.filesDir, "Card.png").exists() && !File(ctx.filesDir, "New.png").exists())
        press(screen, "Favorite", 1)
        ui.until("Old.png first") { ui.texts().indexOf("Old.png") < ui.texts().indexOf("Card.png") }
        press(screen, "Delete", 1)
        ui.until { !ui.shows("Card.png") }
        assertFalse(File(ctx.filesDir, "Card.png").exists())
        assertEquals(listOf(old.id), runBlocking { ui.vm.repo.documents.first() }.map { it.id })
    }

    @Test
    fun blankRenameKeepsTheNameAndAnUnreadableImageStoresNothing() {
        val ui = Ui()
        val doc = runBlocking { ui.vm.repo.addDocument(File(ctx.filesDir, "Notes.txt").apply { writeText("x") }, "TXT", 1) }
        ui.vm.rename(doc, " ")
        ui.until { ShadowToast.getTextOfLatestToast() == "Renamed" }
        ui.vm.importImage(uri(File(ctx.filesDir, "missing.png"))) {}
        ui.until { ShadowToast.getTextOfLatestToast() != "Renamed" }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.png"))
        assertEquals(listOf("Notes.txt"), runBlocking { ui.vm.repo.documents.first() }.map { it.fileName })
        assertEquals(listOf("Notes.txt"), ctx.filesDir.list()!!.toList())
    }
}
