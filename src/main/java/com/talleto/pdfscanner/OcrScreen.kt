/*
 * Pulls text from a picked image or PDF into the view model's ocrText, then lets the user edit,
 * copy, share or save it. The word count and the has-text flag are worked out here on each
 * recomposition and handed to the items. Those items also get the pickers, the clipboard and the
 * context.
 */
package com.talleto.pdfscanner

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

@Composable
fun OcrScreen(nav: NavHostController, vm: ScanViewModel) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // A cancelled pick gives a null Uri and does nothing.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { vm.extractText(it) } }
    val pdfPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { vm.extractPdfText(it) } }
    // Counts runs of non-whitespace, so "two  words\n" gives 2 and an empty text gives 0.
    val wordCount = Regex("\\S+").findAll(vm.ocrText).count()
    val hasText = vm.ocrText.isNotBlank()
    BoxWithConstraints {
        // Kept under its own name because inside the LazyColumn items this refers to the item
        // scope, while OcrImportItem needs the box scope.
        val boxScope = this
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            item { ocrResultTopBarItem(nav)(this) }
            item { ocrSourceRowItem(imagePicker, pdfPicker)(this) }
            item { OcrImportItem(boxScope, nav, pdfPicker) }
            item { OcrResultItem(vm, wordCount) }
            item { OcrCopyShareItem(hasText, clipboard, vm, context)(this) }
            item { OcrSaveItem(hasText, vm)(this) }
        }
    }
}
