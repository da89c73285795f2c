/*
 * Holds the state behind a document-scanning screen: an observable list of working page bitmaps,
 * the latest OCR text, a busy flag and a status message, plus stored documents and QR history
 * mirrored from the repository as state flows. Page edits build a new bitmap and put it back at
 * the same index. savePagesAsPdf snapshots that list, draws each bitmap onto its own PDF page and
 * registers the file through the repository. Long actions launch in viewModelScope and move file
 * and recognition work to Dispatchers.IO. Each one sets busy first and clears it in a finally
 * block, and caught errors end up in message instead of propagating.
 */
package com.talleto.pdfscanner

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.talleto.pdfscanner.data.QrHistory
import com.talleto.pdfscanner.data.ScanDocument
import com.talleto.pdfscanner.domain.ScanRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

// Shared on-device text recognizer used by the OCR actions.
private val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

/**
 * Takes a ScanRepository that supplies the Android context, the persisted lists and the file
 * operations; the companion factory passes it in.
 */
class ScanViewModel(val repo: ScanRepository) : ViewModel() {
    // Stays collected for five seconds after the last subscriber leaves and starts as an empty
    // list until the repository emits.
    val documents = repo.documents.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    // The first three entries of documents, in the order the repository emits them, recomputed
    // whenever documents changes.
    val recent = documents.map { it.take(3) }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val qrHistory = repo.qrHistory.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    // The order of this list is the page order in the saved PDF, and every add, replace or removal
    // is observed by the UI.
    val pages = mutableStateListOf<Bitmap>()
    // OCR actions reset this before recognizing, and the two save actions clear it afterward.
    var ocrText by mutableStateOf("")
    var busy by mutableStateOf(false)
    // Set by most actions on success and on failure; nothing in this class sets it back to null.
    var message by mutableStateOf<String?>(null)
    var currentDocument by mutableStateOf<ScanDocument?>(null)
    // Rotation and preview OCR fall back to the first working page when this is null.
    var currentPreview by mutableStateOf<Bitmap?>(null)

    fun addPage(bitmap: Bitmap) { pages.add(bitmap) }
    fun clearPages() = pages.clear()
    // Indices outside the list are ignored rather than throwing.
    fun removePage(index: Int) { if (index in pages.indices) pages.removeAt(index) }

    // Produces a new bitmap turned 90 degrees with filtering, so width and height swap; for
    // example, 1000x1400 becomes 1400x1000.
    fun rotatePage(index: Int) {
        if (index !in pages.indices) return
        val old = pages[index]
        val matrix = Matrix().apply { postRotate(90f) }
        pages[index] = Bitmap.createBitmap(old, 0, 0, old.width, old.height, matrix, true)
    }

    // Keeps the centered 86% of each side. For example, a 1000x1400 page gives w 860, h 1204, x 70
    // and y 98. The coerceAtLeast(1) keeps a tiny page from shrinking to zero size.
    fun cropPage(index: Int) {
        if (index !in pages.indices) return
        val old = pages[index]
        val w = (old.width * 0.86f).toInt().coerceAtLeast(1)
        val h = (old.height * 0.86f).toInt().coerceAtLeast(1)
        val x = ((old.width - w) / 2).coerceAtLeast(0)
        val y = ((old.height - h) / 2).coerceAtLeast(0)
        pages[index] = Bitmap.createBitmap(old, x, y, w, h)
    }

    // Reverses in place; lists with zero or one page are left untouched.
    fun reversePages() {
        if (pages.size > 1) pages.reverse()
    }

    // Redraws the page through a color matrix into a new ARGB_8888 bitmap of the same size. An
    // unrecognized mode name yields an unchanged copy, and "Contrast" and "Magic Color" share one
    // matrix.
    fun filterPage(index: Int, mode: String) {
        if (index !in pages.indices) return
        val old = pages[index]
        val out = Bitmap.createBitmap(old.width, old.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint()
        // Channel values run 0 to 255, results are clamped, and alpha passes through. Contrast
        // maps each channel c to 1.25c minus 24, so 100 becomes 101 and 200 becomes 226.
        // Brightness adds 28 to each channel. Black & White sets every channel to 0.33 times
        // (R+G+B) plus 20, so (90,120,150) becomes about 138 in all three channels.
        val matrix = when (mode) {
            "Grayscale" -> ColorMatrix().apply { setSaturation(0f) }
            "Contrast", "Magic Color" -> ColorMatrix(floatArrayOf(
                1.25f,0f,0f,0f,-24f,
                0f,1.25f,0f,0f,-24f,
                0f,0f,1.25f,0f,-24f,
                0f,0f,0f,1f,0f
            ))
            "Brightness" -> ColorMatrix(floatArrayOf(
                1f,0f,0f,0f,28f,
                0f,1f,0f,0f,28f,
                0f,0f,1f,0f,28f,
                0f,0f,0f,1f,0f
            ))
            "Black & White" -> ColorMatrix(floatArrayOf(
                .33f,.33f,.33f,0f,20f,
                .33f,.33f,.33f,0f,20f,
                .33f,.33f,.33f,0f,20f,
                0f,0f,0f,1f,0f
            ))
            else -> null
        }
        if (matrix != null) paint.colorFilter = ColorMatrixColorFilter(matrix)
        // Drawing at the origin at full size makes the output match the source pixel for pixel,
        // apart from the color change.
        canvas.drawBitmap(old, 0f, 0f, paint)
        pages[index] = out
    }

    // Each PDF page takes its bitmap's pixel dimensions. The list is copied on the main thread
    // before switching to IO, so pages added or edited during the write don't reach this file.
    fun savePagesAsPdf(name: String? = null, clearAfterSave: Boolean = true, onDone: (ScanDocument) -> Unit) = viewModelScope.launch {
        busy = true
        try {
            val snapshot = pages.toList()
            // Trims the name, drops one trailing ".pdf" (case-sensitive) and replaces each of \ /
            // : * ? " < > | with a hyphen. For example, " Tax: 2/3.pdf " becomes "Tax- 2-3". A
            // blank or null result leads to the timestamp name below.
            val requested = name?.trim()?.removeSuffix(".pdf")?.replace(Regex("[\\\\/:*?\"<>|]"), "-")?.takeIf { it.isNotBlank() }
            val doc = withContext(Dispatchers.IO) {
                val outDoc = PdfDocument()
                snapshot.forEachIndexed { index, bitmap ->
                    val pageInfo = PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, index + 1).create()
                    val page = outDoc.startPage(pageInfo)
                    // A white fill first means transparent pixels in the bitmap come out white on
                    // the page.
                    page.canvas.drawColor(Color.WHITE)
                    page.canvas.drawBitmap(bitmap, 0f, 0f, null)
                    outDoc.finishPage(page)
                }
                val base = requested ?: "PDFEase_${System.currentTimeMillis()}"
                // outputStream replaces any earlier file with the same name in filesDir.
                val file = File(repo.context.filesDir, "$base.pdf")
                file.outputStream().use { outDoc.writeTo(it) }
                outDoc.close()
                repo.addDocument(file, "PDF", snapshot.size)
            }
            // The preview is taken from the snapshot, so it survives clearPages on the next line.
            currentPreview = snapshot.firstOrNull()
            if (clearAfterSave) clearPages()
            message = "PDF saved"
            // Runs on the main thread after the state is updated; it is skipped when any step
            // fails.
            onDone(doc)
        } catch (e: Exception) {
            message = e.message ?: "PDF creation failed"
        } finally {
            busy = false
        }
    }

    // Copies the picked content into filesDir under a timestamped .jpg name, whatever its real
    // format, then registers it as a one-page IMG that is its own thumbnail.
    fun importImage(uri: Uri, onDone: (ScanDocument) -> Unit) = viewModelScope.launch {
        busy = true
        try {
            val doc = withContext(Dispatchers.IO) {
                val input = repo.context.contentResolver.openInputStream(uri) ?: error("Cannot open imported file")
                val file = File(repo.context.filesDir, "Import_${System.currentTimeMillis()}.jpg")
                input.use { src -> file.outputStream().use { dst -> src.copyTo(dst) } }
                repo.addDocument(file, "IMG", 1, thumbnailPath = file.absolutePath)
            }
            message = "Image imported"
            onDone(doc)
        } catch (e: Exception) {
            message = e.message ?: "File save failed"
        } finally {
            busy = false
        }
    }

    // Uses the same copy flow as importImage; the page count is read from the local copy only
    // after the copy is written.
    fun importPdf(uri: Uri, onDone: (ScanDocument) -> Unit) = viewModelScope.launch {
        busy = true
        try {
            val doc = withContext(Dispatchers.IO) {
                val input = repo.context.contentResolver.openInputStream(uri) ?: error("Cannot open imported file")
                val file = File(repo.context.filesDir, "Import_${System.currentTimeMillis()}.pdf")
                input.use { src -> file.outputStream().use { dst -> src.copyTo(dst) } }
                repo.addDocument(file, "PDF", repo.pdfPageCount(file))
            }
            message = "PDF imported"
            onDone(doc)
        } catch (e: Exception) {
            message = e.message ?: "File save failed"
        } finally {
            busy = false
        }
    }

    // Decodes with ImageDecoder on API 28 and later and with BitmapFactory before that. The final
    // copy yields a mutable ARGB_8888 bitmap either way, which is then added as a new page.
    fun loadImagePage(uri: Uri) = viewModelScope.launch {
        busy = true
        try {
            val bitmap = withContext(Dispatchers.IO) {
                (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    ImageDecoder.decodeBitmap(ImageDecoder.createSource(repo.context.contentResolver, uri))
                } else {
                    repo.context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: error("Cannot open image")
                }).copy(Bitmap.Config.ARGB_8888, true)
            }
            pages.add(bitmap)
            message = "Image loaded"
        } catch (e: Exception) {
            message = e.message ?: "Unsupported file type"
        } finally {
            busy = false
        }
    }

    // Handles an image or the first page of a PDF, chosen by the resolver's MIME type. Any other
    // type, including an unknown one, goes down the image path.
    fun extractText(uri: Uri) = viewModelScope.launch {
        busy = true
        ocrText = ""
        message = "Extracting text from document..."
        try {
            ocrText = withContext(Dispatchers.IO) {
                val mimeType = repo.context.contentResolver.getType(uri)
                val bitmap = if (mimeType == "application/pdf") {
                    val pfd = repo.context.contentResolver.openFileDescriptor(uri, "r") ?: error("Cannot open PDF")
                    pfd.use {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) error("PDF OCR needs Android 5.0+")
                        val renderer = PdfRenderer(it)
                        if (renderer.pageCount == 0) error("Cannot render PDF page")
                        val page = renderer.openPage(0)
                        // Takes the smallest of the scales that fit 1600 wide, 1200 tall or 3x,
                        // then raises it to at least 1.5. A 612x792 page gets about 1.52 and
                        // renders near 927x1200. A 2000x3000 page hits the 1.5 floor and renders
                        // at 3000x4500.
                        val scale = minOf(1600f / page.width, 1200f / page.height, 3f).coerceAtLeast(1.5f)
                        val rendered = Bitmap.createBitmap((page.width * scale).toInt().coerceAtLeast(1), (page.height * scale).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                        // The white fill keeps areas the page leaves unpainted from staying
                        // transparent in the image given to recognition.
                        rendered.eraseColor(Color.WHITE)
                        page.render(rendered, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        page.close()
                        renderer.close()
                        rendered
                    }
                } else {
                    val input = repo.context.contentResolver.openInputStream(uri) ?: error("Cannot open image")
                    input.use { stream -> BitmapFactory.decodeStream(stream)?.copy(Bitmap.Config.ARGB_8888, true) ?: error("Cannot decode image") }
                }
                // Any recognizer failure is replaced with "ML Kit OCR failed", which the catch
                // below reports as "OCR failed: ML Kit OCR failed"; rotation 0 means the bitmap is
                // used as drawn.
                runCatching { recognizer.process(InputImage.fromBitmap(bitmap, 0)).await().text }.getOrElse { error("ML Kit OCR failed") }
            }
            message = if (ocrText.isBlank()) "No text detected" else "Text extracted"
        } catch (e: Exception) {
            message = "OCR failed: ${e.message ?: "try another file"}"
        } finally {
            busy = false
        }
    }

    // Renders and recognizes every PDF page in turn, with the same scale rule as extractText.
    // Awaiting inside the loop handles one page at a time. Non-blank page texts are joined by line
    // breaks and trimmed, so a PDF with no pages ends in "No text detected".
    fun extractPdfText(uri: Uri) = viewModelScope.launch {
        busy = true
        ocrText = ""
        message = "Extracting text from document..."
        try {
            ocrText = withContext(Dispatchers.IO) {
                val pfd = repo.context.contentResolver.openFileDescriptor(uri, "r") ?: error("Cannot open PDF")
                pfd.use {
                    PdfRenderer(it).use { renderer ->
                        val text = StringBuilder()
                        for (index in 0 until renderer.pageCount) {
                            val page = renderer.openPage(index)
                            val scale = minOf(1600f / page.width, 1200f / page.height, 3f).coerceAtLeast(1.5f)
                            val bitmap = Bitmap.createBitmap((page.width * scale).toInt().coerceAtLeast(1), (page.height * scale).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                            bitmap.eraseColor(Color.WHITE)
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            page.close()
                            val pageText = recognizer.process(InputImage.fromBitmap(bitmap, 0)).await().text
                            if (pageText.isNotBlank()) text.appendLine(pageText)
                        }
                        text.toString().trim()
                    }
                }
            }
            message = if (ocrText.isBlank()) "No text detected" else "Text extracted"
        } catch (e: Exception) {
            message = "OCR failed: ${e.message ?: "try another file"}"
        } finally {
            busy = false
        }
    }

    // onDone runs only after recognition succeeds, once ocrText and message are set.
    fun extractBitmapText(bitmap: Bitmap, onDone: () -> Unit) = viewModelScope.launch {
        busy = true
        ocrText = ""
        message = "Extracting text from document..."
        try {
            ocrText = withContext(Dispatchers.IO) {
                runCatching { recognizer.process(InputImage.fromBitmap(bitmap, 0)).await().text }.getOrElse { error("ML Kit OCR failed") }
            }
            message = if (ocrText.isBlank()) "No text detected" else "Text extracted"
            onDone()
        } catch (e: Exception) {
            message = "OCR failed: ${e.message ?: "try another file"}"
        } finally {
            busy = false
        }
    }

    // Blank OCR text is saved as a placeholder sentence. ocrText is cleared after runBusy returns,
    // which happens whether or not the save succeeded, since runBusy catches the error.
    fun saveOcrTxt() = viewModelScope.launch {
        runBusy("Text file saved") {
            val text = ocrText.ifBlank { "No OCR text available" }
            repo.addDocument(repo.writeText("PDFEase_${System.currentTimeMillis()}.txt", text), "TXT", 1)
        }
        ocrText = ""
    }

    // Lays the text out on 595 by 842 pages with a 44 margin, size-24 text and 28 between
    // baselines. Lines wrap at 58 characters counted, not at measured width.
    fun saveOcrPdf() = viewModelScope.launch {
        runBusy("OCR PDF saved") {
            val text = ocrText.ifBlank { "No OCR text available" }
            val outDoc = PdfDocument()
            var page = outDoc.startPage(PdfDocument.PageInfo.Builder(595, 842, 1).create())
            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                textSize = 24f
            }
            val margin = 44
            var y = margin
            val maxChars = 58
            val paragraphs = text.replace("\r\n", "\n").split("\n")
            paragraphs.forEach { paragraph ->
                val words = paragraph.takeIf(String::isNotBlank)?.split("\\s+".toRegex()).orEmpty()
                val line = StringBuilder()
                // Draws the pending line at y, but starts a new page first once y has passed 790;
                // the new page number is the count of finished pages plus one.
                fun flush() {
                    if (y > 790) {
                        outDoc.finishPage(page)
                        page = outDoc.startPage(PdfDocument.PageInfo.Builder(595, 842, outDoc.pages.size + 1).create())
                        y = margin
                    }
                    page.canvas.drawText(line.toString(), margin.toFloat(), y.toFloat(), textPaint)
                    y += 28
                    line.clear()
                }
                if (words.isEmpty()) y += 10
                words.forEach { word ->
                    val required = if (line.isEmpty()) word.length else line.length + 1 + word.length
                    if (line.isNotEmpty() && required > maxChars) flush()
                    if (line.isNotEmpty()) line.append(" ")
                    line.append(word)
                }
                if (line.isNotEmpty()) flush()
            }
            outDoc.finishPage(page)
            val file = File(repo.context.filesDir, "PDFEase_${System.currentTimeMillis()}.pdf")
            file.outputStream().use(outDoc::writeTo)
            outDoc.close()
            repo.addDocument(file, "PDF", outDoc.pages.size)
        }
        ocrText = ""
    }

    // Rename and delete report through runBusy; favorite changes neither busy nor message.
    fun rename(doc: ScanDocument, name: String) = viewModelScope.launch { runBusy("Renamed") { repo.rename(doc, name) } }
    fun delete(doc: ScanDocument) = viewModelScope.launch { runBusy("Deleted") { repo.delete(doc) } }
    fun favorite(doc: ScanDocument) = viewModelScope.launch { repo.toggleFavorite(doc) }
    // Calling this without a preview clears any earlier preview.
    fun selectDocument(doc: ScanDocument, preview: Bitmap? = null) {
        currentDocument = doc
        currentPreview = preview
    }

    // When no preview is set, rotates a new bitmap from the first working page into currentPreview
    // and leaves pages unchanged.
    fun rotateCurrentPreview() {
        val source = currentPreview ?: pages.firstOrNull()
        if (source == null) {
            message = "No preview available to rotate"
            return
        }
        val matrix = Matrix().apply { postRotate(90f) }
        currentPreview = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    // Unlike the other OCR actions, this keeps the old ocrText until recognition returns and sets
    // busy only after a source is found.
    fun extractPreviewText(onDone: () -> Unit) = viewModelScope.launch {
        val source = currentPreview ?: pages.firstOrNull()
        if (source == null) {
            message = "No preview available for OCR"
            return@launch
        }
        busy = true
        try {
            ocrText = withContext(Dispatchers.IO) {
                runCatching { recognizer.process(InputImage.fromBitmap(source, 0)).await().text }.getOrElse { error("ML Kit OCR failed") }
            }
            message = if (ocrText.isBlank()) "No text detected" else "Text extracted"
            onDone()
        } catch (e: Exception) {
            message = "OCR failed: ${e.message ?: "try another file"}"
        } finally {
            busy = false
        }
    }

    fun shareIntent(path: String): Intent = repo.shareIntent(path)
    fun saveQr(value: String) = viewModelScope.launch { repo.saveQr(value) }
    fun deleteQr(item: QrHistory) = viewModelScope.launch { repo.deleteQr(item) }

    // Runs the block on IO and reports either the given success text or the exception's message.
    // Because it catches, callers always continue with the lines after it.
    suspend fun runBusy(success: String, block: suspend () -> Unit) {
        busy = true
        try {
            withContext(Dispatchers.IO) { block() }
            message = success
        } catch (e: Exception) {
            message = e.message ?: "Something went wrong"
        } finally {
            busy = false
        }
    }

    companion object {
        /**
         * Ignores modelClass and always builds a ScanViewModel with the given repository, cast
         * unchecked to the requested type.
         */
        fun factory(repo: ScanRepository): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ScanViewModel(repo) as T
        }
    }
}
