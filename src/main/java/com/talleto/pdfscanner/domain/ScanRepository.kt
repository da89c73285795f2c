/*
 * ScanRepository keeps scanned images, PDFs and text files in an app-specific documents folder and
 * records them as rows through ScanDao. The save and import methods write the file first, read its
 * size, insert the row, and return the document with the id from the insert. Text recognition uses
 * ML Kit on a content Uri, a Bitmap, or the rendered pages of a PDF. The rename, favorite and
 * delete methods change both the file and its row, and shareIntent exposes a stored file through a
 * FileProvider Uri.
 */
package com.talleto.pdfscanner.domain

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import androidx.core.content.FileProvider
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.talleto.pdfscanner.data.QrHistory
import com.talleto.pdfscanner.data.ScanDao
import com.talleto.pdfscanner.data.ScanDocument
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.tasks.await

class ScanRepository(val context: Context, private val dao: ScanDao) {
    val documents: Flow<List<ScanDocument>> = dao.documents()
    val qrHistory: Flow<List<QrHistory>> = dao.qrHistory()

    /**
     * mkdirs runs on every call, so the folder exists before any write into it.
     */
    fun getOutputDir(): File = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "TalleTo").apply { mkdirs() }

    suspend fun addImage(uri: Uri, name: String = timestampName("Image")): ScanDocument {
        val bitmap = bitmapFromUri(uri)
        val output = File(getOutputDir(), "$name.jpg")
        // The decoded bitmap is re-encoded, so the stored file is JPEG at quality 92 whatever the
        // source format was.
        FileOutputStream(output).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        // The size is read after use has closed the stream, so it is the final length.
        val doc = ScanDocument(fileName = output.name, filePath = output.absolutePath, fileType = "IMAGE", pageCount = 1, fileSize = output.length())
        val id = dao.insertDocument(doc)
        // The insert returns the generated row id, and copying it in makes the returned object
        // match the stored row.
        return doc.copy(id = id)
    }

    suspend fun addImportedPdf(uri: Uri, name: String = timestampName("Imported")): ScanDocument {
        val output = File(getOutputDir(), "$name.pdf")
        // A null stream throws before any output file is created, and no row is inserted.
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(output).use { stream -> input.copyTo(stream) }
        } ?: error("Unable to open selected PDF")
        val doc = ScanDocument(fileName = output.name, filePath = output.absolutePath, fileType = "PDF", pageCount = pdfPageCount(output), fileSize = output.length())
        val id = dao.insertDocument(doc)
        return doc.copy(id = id)
    }

    suspend fun savePdfFromBitmaps(bitmaps: List<Bitmap>, name: String = timestampName("Scan")): ScanDocument {
        // An empty list throws IllegalArgumentException before a file is created.
        require(bitmaps.isNotEmpty()) { "No pages to save" }
        val output = File(getOutputDir(), "$name.pdf")
        val pdf = PdfDocument()
        try {
            bitmaps.forEachIndexed { index, bitmap ->
                val pageInfo = PdfDocument.PageInfo.Builder(1240, 1754, index + 1).create()
                val page = pdf.startPage(pageInfo)
                val dest = Rect(0, 0, 1240, 1754)
                // The white fill makes transparent pixels of the bitmap appear white.
                page.canvas.drawColor(Color.WHITE)
                page.canvas.drawBitmap(bitmap, null, dest, null)
                pdf.finishPage(page)
            }
            FileOutputStream(output).use { pdf.writeTo(it) }
        } finally {
            // The document is closed even when writing fails, and in that case no row is inserted.
            pdf.close()
        }
        val doc = ScanDocument(fileName = output.name, filePath = output.absolutePath, fileType = "PDF", pageCount = bitmaps.size, fileSize = output.length())
        val id = dao.insertDocument(doc)
        return doc.copy(id = id)
    }

    suspend fun saveTextAsPdf(text: String, name: String = timestampName("OCR")): ScanDocument {
        val output = File(getOutputDir(), "$name.pdf")
        val pdf = PdfDocument()
        try {
            val pageInfo = PdfDocument.PageInfo.Builder(1240, 1754, 1).create()
            // page is a var because the overflow lambda replaces it with a new page.
            var page = pdf.startPage(pageInfo)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                textSize = 34f
            }
            page.canvas.drawColor(Color.WHITE)
            // The margins are 80 on the left and right (80 + 1080 = 1160, leaving 80 of 1240), and
            // the text area runs from 120 down to 1634, which is 1754 minus 120.
            drawWrappedText(page.canvas, text, paint, x = 80f, yStart = 120f, width = 1080f, lineHeight = 48f, bottom = 1634f) {
                pdf.finishPage(page)
                // pages holds only finished pages, so after page 1 is finished the new page is
                // numbered 2.
                page = pdf.startPage(PdfDocument.PageInfo.Builder(1240, 1754, pdf.pages.size + 1).create())
                page.canvas.apply { drawColor(Color.WHITE) }
            }
            // The page still open at this point is the last one, whether it is the first page or
            // one the lambda started.
            pdf.finishPage(page)
            FileOutputStream(output).use { pdf.writeTo(it) }
        } finally {
            pdf.close()
        }
        val doc = ScanDocument(fileName = output.name, filePath = output.absolutePath, fileType = "PDF", pageCount = pdf.pages.size, fileSize = output.length(), ocrText = text)
        val id = dao.insertDocument(doc)
        return doc.copy(id = id)
    }

    suspend fun saveText(text: String, name: String = timestampName("OCR")): ScanDocument {
        val output = File(getOutputDir(), "$name.txt")
        // Kotlin writes UTF-8 by default and replaces any existing file of that name.
        output.writeText(text)
        val doc = ScanDocument(fileName = output.name, filePath = output.absolutePath, fileType = "TXT", fileSize = output.length(), ocrText = text)
        val id = dao.insertDocument(doc)
        return doc.copy(id = id)
    }

    suspend fun extractText(uri: Uri): String {
        val image = InputImage.fromFilePath(context, uri)
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        // use closes the recognizer after the single request, and trim gives an empty string when
        // only whitespace was recognized.
        return recognizer.use { it.process(image).await().text.trim() }
    }

    suspend fun extractText(bitmap: Bitmap): String {
        // A rotation of 0 means the bitmap is read as already upright.
        val image = InputImage.fromBitmap(bitmap, 0)
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        return recognizer.use { it.process(image).await().text.trim() }
    }

    suspend fun extractTextFromPdf(uri: Uri): String {
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        // The selected PDF is copied into the cache because PdfRenderer needs a seekable file
        // descriptor.
        val tempPdf = File(context.cacheDir, "ocr-${System.currentTimeMillis()}.pdf")
        try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(tempPdf).use { output -> input.copyTo(output) }
            } ?: error("Unable to open selected PDF")

            val full = StringBuilder()
            ParcelFileDescriptor.open(tempPdf, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
                PdfRenderer(descriptor).use { renderer ->
                    for (index in 0 until renderer.pageCount) {
                        // Pages are opened one at a time and closed before the next one, as
                        // PdfRenderer requires.
                        renderer.openPage(index).use { page ->
                            // Render at double resolution for better OCR accuracy
                            val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888).apply {
                                eraseColor(Color.WHITE)
                            }
                            // With a null clip and null transform, the page is scaled to fill the
                            // bitmap. For example, a 612 by 792 page renders into a 1224 by 1584
                            // bitmap.
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            val result = recognizer.process(InputImage.fromBitmap(bitmap, 0)).await()
                            // Text from each page is followed by a blank line to separate it from
                            // the next page.
                            full.append(result.text).append("\n\n")
                        }
                    }
                }
            }
            // trim removes the separator left after the last page.
            return full.toString().trim()
        } finally {
            // The cache copy and the recognizer are released whether or not the reading succeeds.
            tempPdf.delete()
            recognizer.close()
        }
    }

    /**
     * Stores the row for a file that is already written and returns it with its new id.
     */
    suspend fun addDocument(file: File, type: String, pageCount: Int, thumbnailPath: String? = null): ScanDocument {
        // fileSize is read now, so the file must be fully written before this is called.
        val doc = ScanDocument(fileName = file.name, filePath = file.absolutePath, fileType = type, pageCount = pageCount, fileSize = file.length(), thumbnailPath = thumbnailPath)
        val id = dao.insertDocument(doc)
        return doc.copy(id = id)
    }

    // A PDF that PdfRenderer cannot open, such as a protected one, is still stored, as one page.
    fun pdfPageCount(file: File): Int = runCatching {
        // runCatching also catches a missing or unreadable file, which then counts as one page.
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { PdfRenderer(it).use { renderer -> renderer.pageCount } }
    }.getOrDefault(1)

    /**
     * The file goes into internal storage rather than the output folder, no row is stored, and an
     * existing file of that name is replaced.
     */
    fun writeText(fileName: String, text: String): File = File(context.filesDir, fileName).also { it.writeText(text) }

    suspend fun rename(document: ScanDocument, newName: String) {
        val oldFile = File(document.filePath)
        val baseName = newName.ifBlank { oldFile.nameWithoutExtension }
        // The old extension is always kept. For example, renaming scan.pdf to Invoice gives
        // Invoice.pdf, and a blank name keeps scan.pdf.
        val newFile = File(oldFile.parentFile, "$baseName.${oldFile.extension}")
        // A name that another file already has is not taken, since the move would replace that
        // file. If the file is not moved, the stored name and path stay on the old file.
        val finalPath = if (!newFile.exists() && oldFile.renameTo(newFile)) newFile.absolutePath else oldFile.absolutePath
        // updatedAt changes even when the file stayed where it was.
        dao.updateDocument(document.copy(fileName = File(finalPath).name, filePath = finalPath, updatedAt = System.currentTimeMillis()))
    }

    suspend fun toggleFavorite(document: ScanDocument) {
        // The new value is the opposite of the flag on the passed-in object.
        dao.updateDocument(document.copy(favorite = !document.favorite, updatedAt = System.currentTimeMillis()))
    }

    suspend fun delete(document: ScanDocument) {
        // The result of the file delete is ignored, so the row is removed even if the file was
        // missing or could not be deleted.
        File(document.filePath).delete()
        dao.deleteDocument(document)
    }

    suspend fun saveQr(value: String) {
        dao.insertQr(QrHistory(value = value))
    }

    suspend fun deleteQr(item: QrHistory) {
        dao.deleteQr(item)
    }

    fun shareIntent(path: String): Intent {
        val file = File(path)
        // The authority must match a FileProvider declared by the app whose paths cover this file.
        // Otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        return Intent(Intent.ACTION_SEND).apply {
            type = when (file.extension.lowercase()) {
                "pdf" -> "application/pdf"
                "txt" -> "text/plain"
                else -> "image/*"
            }
            putExtra(Intent.EXTRA_STREAM, uri)
            // The grant lets the receiving app read the content Uri without storage permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    fun bitmapFromUri(uri: Uri): Bitmap {
        // decodeStream returns null for data it cannot decode, so an unreadable stream and an
        // undecodable image both reach the throw.
        return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IllegalStateException("Could not read image")
    }

    /**
     * Words are measured with paint and packed into lines no wider than width, and nextPage
     * supplies the canvas for text that goes past bottom.
     */
    fun drawWrappedText(canvas: Canvas, text: String, paint: Paint, x: Float, yStart: Float, width: Float, lineHeight: Float, bottom: Float, nextPage: () -> Canvas) {
        var y = yStart
        var target = canvas
        // A line whose baseline would fall below bottom goes on the canvas that nextPage gives,
        // starting again at yStart.
        fun draw(line: String) {
            // The check comes before drawing, so the first line on a new canvas sits at yStart.
            // Using saveTextAsPdf's numbers without paragraph breaks, baselines run 120, 168, and
            // so on up to 1608, and the next one, 1656, moves to a new page.
            if (y > bottom) {
                target = nextPage()
                y = yStart
            }
            target.drawText(line, x, y, paint)
            y += lineHeight
        }
        text.lines().forEach { paragraph ->
            var line = ""
            // Words are split on single spaces, and a word that does not fit starts the next line.
            paragraph.split(" ").forEach { word ->
                val next = if (line.isBlank()) word else "$line $word"
                if (paint.measureText(next) > width) {
                    draw(line)
                    line = word
                } else {
                    line = next
                }
            }
            // A blank paragraph draws nothing but still gets the paragraph gap below.
            if (line.isNotBlank()) {
                draw(line)
            }
            // Each paragraph ends with an extra half line, which is 24 for a line height of 48.
            y += lineHeight / 2
        }
    }

    /**
     * Locale.US keeps the digits ASCII. Names resolve to the second, such as Scan- followed by
     * yyyyMMdd-HHmmss.
     */
    fun timestampName(prefix: String): String = prefix + "-" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
}
