/*
 * Offers the import sources as cards in a lazy list: the scanner, photos, a PDF and the ID card
 * screen. Picked images and PDFs go to view model import calls, and their completion callbacks
 * open the file list.
 */
package com.talleto.pdfscanner

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

@Composable
fun ImportOptionsScreen(nav: NavHostController, vm: ScanViewModel) {
    // A cancelled pick answers null, which does nothing.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) vm.importImage(uri) { nav.navigate("files") }
    }
    // GetContent takes its MIME type at launch, so what this picker accepts is set where
    // ImportOptionsPdfItem launches it.
    val pdfPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) vm.importPdf(uri) { nav.navigate("files") }
    }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // These item builders return content that is called here with the item's LazyItemScope as
        // this.
        item { ImportOptionsBackItem(nav)(this) }
        item { ImportOptionsScannerItem(nav)(this) }
        item { ImportOptionsPhotosItem(imagePicker)(this) }
        item { ImportOptionsPdfItem(pdfPicker)(this) }
        item { ImportOptionCard("ID Card", "Capture both sides into a PDF", Icons.Filled.CreditCard) { nav.navigate("idcard") } }
    }
}
