/*
 * Drives the ID Card screen, reached through Import PDF, answering each camera request from the
 * test. Capturing both sides must store one two-page PDF. Capturing only one side must give a
 * toast and store nothing.
 */
package com.talleto.pdfscanner

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IdCardTest {
    private fun idCard() = Ui().apply {
        click("Import PDF")
        click("ID Card")
    }

    // Answers the camera request as a camera app would: a picture in the request's output Uri.
    private fun capture(ui: Ui, side: String) {
        ui.click("Capture $side")
        val shadow = shadowOf(ui.activity)
        val request = shadow.nextStartedActivityForResult.intent
        // The screen asks the camera app to write into this Uri. The test puts an 86x54 PNG there
        // before returning RESULT_OK with an empty Intent.
        val out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        ui.activity.contentResolver.openOutputStream(out)!!.use { Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadow.receiveResult(request, Activity.RESULT_OK, Intent())
        // A side counts as captured once its "<side> side" placeholder is gone.
        ui.until("$side image") { !ui.shows("$side side") }
    }

    private fun stored(ui: Ui) = runBlocking { ui.vm.repo.documents.first() }

    @Test
    fun bothSidesSaveATwoPagePdf() {
        val ui = idCard()
        capture(ui, "Front")
        capture(ui, "Back")
        ui.click("Save as PDF")
        ui.until { stored(ui).isNotEmpty() }
        // Also waits for the count text, so that the screen has caught up with the stored row.
        ui.waitFor("1 document(s)")
        assertEquals(2, Loader.loadPDF(File(stored(ui).single().filePath)).use { it.numberOfPages })
    }

    @Test
    fun oneSideOnlyStoresNothing() {
        val ui = idCard()
        capture(ui, "Front")
        ui.click("Save as PDF")
        // No waiting here: the toast is expected as soon as the click returns.
        assertEquals("Capture both sides first", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Any>(), stored(ui))
    }
}
