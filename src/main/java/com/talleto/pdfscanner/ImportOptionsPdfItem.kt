/*
 * Supplies the Files card of the import list, which opens the content picker through the given
 * launcher, filtered to PDF documents.
 */
package com.talleto.pdfscanner

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ImportOptionsPdfItem(
    private val pdfPicker: ManagedActivityResultLauncher<String, Uri?>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Keyed on pdfPicker, so the card gets the same lambda on each recomposition until the
        // launcher changes.
        val onClick = remember(pdfPicker) {
            {
                pdfPicker.launch("application/pdf")
            }
        }
        ImportOptionCard(
            title = "Files",
            subtitle = "Choose from files app",
            icon = Icons.Filled.PictureAsPdf,
            onClick = onClick,
        )
    }
}
