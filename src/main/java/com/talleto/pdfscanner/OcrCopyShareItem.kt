/*
 * Draws one full-width row with a Copy and a Share button for the OCR text held in the
 * ScanViewModel. Both buttons get equal width and the hasText flag fixed at construction. Each
 * reads vm.ocrText only when clicked, so it always uses the text current at that moment.
 */
package com.talleto.pdfscanner

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

class OcrCopyShareItem(
    private val hasText: Boolean,
    private val clipboard: ClipboardManager,
    private val vm: ScanViewModel,
    private val context: Context
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            PurpleButton("Copy", Modifier.weight(1f), Icons.Filled.ContentCopy, hasText) {
                // Wraps the text in an AnnotatedString because the Compose ClipboardManager takes
                // that type rather than a plain String.
                clipboard.setText(AnnotatedString(vm.ocrText))
            }
            PurpleButton("Share", Modifier.weight(1f), Icons.Filled.Share, hasText) {
                val send = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, vm.ocrText)
                // Wrapping the plain-text send intent in a chooser lets the user pick the target
                // app on every share.
                context.startActivity(Intent.createChooser(send, "Share text"))
            }
        }
    }
}
