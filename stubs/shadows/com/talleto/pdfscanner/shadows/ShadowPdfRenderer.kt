// Stands in for android.graphics.pdf.PdfRenderer and its Page, whose native renderer throws under
// Robolectric: the descriptor's bytes are handed on to PDFBox, which measures and draws the pages.
package com.talleto.pdfscanner.shadows

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.awt.image.BufferedImage
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject lateinit var real: PdfRenderer
    lateinit var doc: PDDocument

    @Implementation fun __constructor__(input: ParcelFileDescriptor) {
        // The stream is left open: the caller closes the descriptor.
        doc = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation fun getPageCount() = doc.numberOfPages

    @Implementation fun openPage(index: Int): PdfRenderer.Page =
        ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java, from(PdfRenderer::class.java, real), from(Int::class.javaPrimitiveType, index))

    @Implementation fun close() = doc.close()
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var doc: PDDocument
    private var index = 0
    private val box get() = doc.getPage(index).cropBox

    @Implementation fun __constructor__(renderer: PdfRenderer, index: Int) {
        doc = Shadow.extract<ShadowPdfRenderer>(renderer).doc
        this.index = index
    }

    @Implementation fun getWidth() = box.width.toInt()

    @Implementation fun getHeight() = box.height.toInt()

    // The page fills the whole bitmap, drawn over what it holds: the app passes no clip or matrix.
    @Implementation fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {
        val w = bitmap.width
        val h = bitmap.height
        val px = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        val base = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, w, h, px, 0, w) }
        val layer = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        layer.createGraphics().run {
            background = java.awt.Color(0, 0, 0, 0)
            PDFRenderer(doc).renderPageToGraphics(index, this, w / box.width, h / box.height)
            dispose()
        }
        base.createGraphics().run { drawImage(layer, 0, 0, null); dispose() }
        base.getRGB(0, 0, w, h, px, 0, w)
        bitmap.setPixels(px, 0, w, 0, 0, w, h)
    }

    @Implementation fun close() {}
}
