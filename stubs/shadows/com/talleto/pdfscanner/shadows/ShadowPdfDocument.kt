// Stands in for android.graphics.pdf.PdfDocument, whose native writer throws under Robolectric:
// each page's canvas draws on a white bitmap, and writeTo hands the pages on to PDFBox as
// lossless images.
package com.talleto.pdfscanner.shadows

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfDocument.Page
import android.graphics.pdf.PdfDocument.PageInfo
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val finished = mutableListOf<PageInfo>()
    private val bitmaps = mutableListOf<Bitmap>()

    @Implementation fun __constructor__() {}

    /**
     * No check that the previous page was finished: PdfDocument.startPage throws
     * IllegalStateException while a page is still open, and after close.
     */
    @Implementation fun startPage(info: PageInfo): Page {
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        bitmaps += bitmap
        return ReflectionHelpers.callConstructor(Page::class.java, from(Canvas::class.java, Canvas(bitmap)), from(PageInfo::class.java, info))
    }

    @Implementation fun finishPage(page: Page) { finished += page.info }

    @Implementation fun getPages(): List<PageInfo> = finished.toList()

    @Implementation fun writeTo(out: OutputStream) = PDDocument().use { doc ->
        bitmaps.take(finished.size).forEach { bitmap ->
            val w = bitmap.width
            val h = bitmap.height
            val px = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
            val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, w, h, px, 0, w) }
            val page = PDPage(PDRectangle(w.toFloat(), h.toFloat()))
            doc.addPage(page)
            PDPageContentStream(doc, page).use { it.drawImage(LosslessFactory.createFromImage(doc, image), 0f, 0f) }
        }
        doc.save(out)
    }

    /**
     * An empty body: the real close releases the document, and later calls then throw
     * IllegalStateException.
     */
    @Implementation fun close() {}
}
