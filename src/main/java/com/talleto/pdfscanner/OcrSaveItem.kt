/*
 * Draws one full-width row with two equally wide dark buttons that ask the ScanViewModel to save
 * the OCR text, one as a TXT file and one as a PDF. Both get the hasText flag fixed at
 * construction, and the saving itself happens inside the view model.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class OcrSaveItem(
    private val hasText: Boolean,
    private val vm: ScanViewModel
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) on both buttons splits the row's width evenly once the 10.dp gap is taken
            // out.
            DarkButton("Save TXT", Modifier.weight(1f), Icons.Filled.Description, hasText) {
                vm.saveOcrTxt()
            }
            DarkButton("Save PDF", Modifier.weight(1f), Icons.Filled.PictureAsPdf, hasText) {
                vm.saveOcrPdf()
            }
        }
    }
}
