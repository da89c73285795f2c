/*
 * Binds the view model's OCR text and busy flag to a result panel, writing each edit straight back
 * to vm.ocrText.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.OcrResultItem(vm: ScanViewModel, wordCount: Int) {
    OcrResultPanel(
        ocrText = vm.ocrText,
        busy = vm.busy,
        wordCount = wordCount,
        onTextChange = { newText ->
            vm.ocrText = newText
        })
}
