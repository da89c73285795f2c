/*
 * Tests the scan flow and ScanViewModel's page tools. The first test feeds a 300x200 blue frame
 * through camera.frame, rotates it and saves Receipt.pdf, then checks page size and colour with
 * PDFBox. The second test calls the page tools directly on the view model. The third expects
 * Capture to fail when no frame is set.
 */
package com.talleto.pdfscanner

import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private fun page(w: Int, h: Int, color: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    @Test
    fun scanRotateAndSaveAsPdf() {
        val frame = File(RuntimeEnvironment.getApplication().cacheDir, "frame.png")
        frame.outputStream().use { page(300, 200, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("camera.frame", frame.path)
        try {
            val ui = Ui()
            ui.click("Scan PDF")
            ui.click("Capture")
            ui.waitFor("1 page(s)")
            ui.click("Rotate")
            ui.click("Continue")
            ui.type("Receipt")
            ui.click("Save PDF")
            val pdf = File(ui.activity.filesDir, "Receipt.pdf")
            // Cleared pages together with an existing file mark the save as finished.
            ui.until("saved") { ui.vm.pages.isEmpty() && pdf.isFile }
            Loader.loadPDF(pdf).use {
                assertEquals(1, it.numberOfPages)
                val box = it.getPage(0).mediaBox
                // One rotation turns the 300x200 frame into a page box 200 wide and 300 high.
                assertEquals(200f to 300f, box.width to box.height)
                // Pixel (50, 50) of PDFBox's render must be pure blue once alpha is masked off.
                assertEquals(0x0000FF, PDFRenderer(it).renderImage(0).getRGB(50, 50) and 0xFFFFFF)
            }
            val docs = runBlocking { ui.vm.repo.documents.first() }
            assertEquals(listOf("Receipt.pdf"), docs.map { it.fileName })
        } finally {
            System.clearProperty("camera.frame")
        }
    }

    @Test
    fun pageToolsFollowTheirRules() {
        val vm = Ui().vm
        vm.addPage(page(1000, 800, Color.rgb(100, 100, 100)))
        vm.filterPage(0, "Brightness")
        // Brightness must map grey 100 to 128.
        assertEquals(Color.rgb(128, 128, 128), vm.pages[0].getPixel(5, 5))
        val bright = vm.pages[0]
        vm.filterPage(0, "Sepia")
        // Sepia must produce a new bitmap, though this grey pixel stays at 128,128,128.
        assertNotSame(bright, vm.pages[0])
        assertEquals(Color.rgb(128, 128, 128), vm.pages[0].getPixel(5, 5))

        // The centred 86%: 860x688 from (70, 56).
        vm.pages[0].setPixel(70, 56, Color.RED)
        // 1000 minus 860 leaves 70 on each side, and 800 minus 688 leaves 56, so the red pixel
        // must land at (0, 0).
        vm.cropPage(0)
        assertEquals(860 to 688, vm.pages[0].width to vm.pages[0].height)
        assertEquals(Color.RED, vm.pages[0].getPixel(0, 0))

        val cropped = vm.pages[0]
        // Index 1 is past the only page and -1 is below zero. These three calls must leave the
        // list and its bitmap untouched.
        vm.rotatePage(1)
        vm.removePage(-1)
        vm.removePage(1)
        assertEquals(1, vm.pages.size)
        assertSame(cropped, vm.pages[0])
    }

    @Test
    fun captureWithoutACameraFrameFails() {
        val ui = Ui()
        ui.click("Scan PDF")
        ui.click("Capture")
        // With camera.frame unset, Capture must end in this toast.
        ui.until("toast") { ShadowToast.getTextOfLatestToast() == "Capture failed" }
    }
}
