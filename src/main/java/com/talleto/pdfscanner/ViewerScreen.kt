/*
 * Shows the view model's current document with buttons to rotate its preview, extract its text and
 * share its file. A .txt document is shown as text, and any other document as an image preview
 * held in vm.currentPreview. The LaunchedEffect loads that preview once per document, and only
 * when the view model has no preview yet, so a preview already set is kept. Rotate and Extract
 * Text act on vm.currentPreview, and Share builds its intent with vm.shareIntent from the
 * document's path.
 */
package com.talleto.pdfscanner

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.RotateRight
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun ViewerScreen(nav: NavHostController, vm: ScanViewModel) {
    val context = LocalContext.current
    val doc = vm.currentDocument
    // Holds a .txt document's contents. It is drawn only while no preview bitmap is set.
    var text by remember { mutableStateOf<String?>(null) }
    // With no preview yet, the document's own first page is loaded, told apart by extension as
    // shareIntent does.
    LaunchedEffect(doc) {
        if (doc == null || vm.currentPreview != null) return@LaunchedEffect
        val file = File(doc.filePath)
        try {
            // The extension is lowercased, so "Scan.PDF" is rendered as a PDF. Any other
            // extension, including none, goes to BitmapFactory, which returns null for a file it
            // cannot decode and leaves the preview empty.
            when (file.extension.lowercase()) {
                "txt" -> text = withContext(Dispatchers.IO) { file.readText() }
                "pdf" -> vm.currentPreview = withContext(Dispatchers.IO) { firstPdfPage(file) }
                else -> vm.currentPreview = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(file.path) }
            }
        } catch (e: Exception) {
            // An exception from reading, rendering or decoding is reported through vm.message
            // instead of escaping the effect. A null message falls back to the fixed text.
            vm.message = e.message ?: "Cannot open document"
        }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // With no document the subtitle is empty. The back action pops the navigation stack.
        TopBar(doc?.fileName ?: "Viewer", doc?.let(::documentDetails).orEmpty(), Icons.Filled.Description) { nav.popBackStack() }
        // The preview bitmap wins over text. With neither, nothing is drawn here, and the image's
        // height is capped at 420dp.
        vm.currentPreview?.let { Image(it.asImageBitmap(), doc?.fileName, Modifier.fillMaxWidth().heightIn(max = 420.dp)) }
            ?: text?.let { Text(it, color = TextPrimary) }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            PurpleButton("Rotate", Modifier.weight(1f), Icons.AutoMirrored.Filled.RotateRight) { vm.rotateCurrentPreview() }
            PurpleButton("Extract Text", Modifier.weight(1f), Icons.Filled.TextFields) { vm.extractPreviewText { nav.navigate("ocr") } }
        }
        DarkButton("Share", Modifier.fillMaxWidth(), Icons.Filled.Share, doc != null) {
            // doc!! throws if this handler runs while there is no document. The chooser wraps
            // whatever intent vm.shareIntent builds for the path.
            context.startActivity(Intent.createChooser(vm.shareIntent(doc!!.filePath), "Share document"))
        }
    }
}

// The first page on white, at twice its size in points.
private fun firstPdfPage(file: File): Bitmap =
    PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
        renderer.openPage(0).use { page ->
            Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888).apply {
                // White goes down first so that parts the page leaves undrawn are not transparent
                // in the ARGB bitmap.
                eraseColor(Color.WHITE)
                // Null clip and transform fit the whole page to the bitmap, so doubling the size
                // doubles resolution: a 612x792 pt page gives a 1224x1584 bitmap. The renderer
                // owns the descriptor and use closes both.
                page.render(this, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            }
        }
    }
