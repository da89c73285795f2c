/*
 * Checks the home screen. It covers the empty-state prompt and quick actions, and shows that only
 * the two documents with the largest updatedAt appear as recent. It also checks that QR history
 * lists newest first and shrinks on delete.
 */
package com.talleto.pdfscanner

import org.robolectric.RuntimeEnvironment
import com.talleto.pdfscanner.data.AppDatabase
import com.talleto.pdfscanner.data.ScanDocument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun emptyHomeShowsQuickActionsAndThePrompt() {
        val ui = Ui()
        ui.waitFor("No documents yet")
        assertTrue(ui.shows("Quick Actions") && ui.shows("Scan PDF") && ui.shows("Import PDF"))
    }

    @Test
    fun homeShowsTheFirstTwoRecentDocuments() {
        val dao = AppDatabase.create(RuntimeEnvironment.getApplication()).scanDao()
        runBlocking {
            // Rows go in before Ui starts the activity, and out of time order, so the screen must
            // sort by updatedAt: 3 and 2 are shown, 1 is not.
            listOf("old.pdf" to 1L, "newest.pdf" to 3L, "middle.pdf" to 2L).forEach { (name, at) ->
                dao.insertDocument(ScanDocument(fileName = name, filePath = "/tmp/$name", fileType = "PDF", updatedAt = at))
            }
        }
        val ui = Ui()
        ui.waitFor("newest.pdf")
        assertTrue(ui.shows("middle.pdf"))
        assertFalse(ui.shows("old.pdf"))
    }

    @Test
    fun qrHistoryListsNewestFirstAndDeletes() {
        val ui = Ui()
        val history = ui.vm.qrHistory
        // A collector runs for the whole test so that history.value can be read as it changes. It
        // is cancelled at the end.
        val job = GlobalScope.launch(Dispatchers.Unconfined) { history.collect {} }
        ui.vm.saveQr("first")
        ui.until { history.value.size == 1 }
        // Keeps the two saves' times apart so that newest-first order is decided.
        Thread.sleep(5)
        ui.vm.saveQr("second")
        ui.until { history.value.size == 2 }
        assertEquals(listOf("second", "first"), history.value.map { it.value })
        // Index 0 is the newest entry, "second", so "first" must remain.
        ui.vm.deleteQr(history.value[0])
        ui.until { history.value.size == 1 }
        assertEquals("first", history.value.single().value)
        job.cancel()
    }
}
