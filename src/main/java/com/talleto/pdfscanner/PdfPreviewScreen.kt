/*
 * Shows the pages as they will be saved: a large view of the selected page, a thumbnail strip
 * ending in an add tile, and a field for the file name. Saving hands the name to the view model
 * and opens the file list when it completes.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

@Composable
fun PdfPreviewScreen(nav: NavHostController, vm: ScanViewModel) {
    val selected = remember { mutableStateOf(0) }
    var name by remember { mutableStateOf("") }
    // Built once per composition, so the same item lambdas, closed over the selection, view model
    // and nav controller, are reused on every recomposition.
    val tile = remember { PdfPreviewItem(selected, vm) }
    val add = remember { PdfPreviewAddItem(nav) }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TopBar("Preview PDF", "${vm.pages.size} page(s)", Icons.Filled.PictureAsPdf) { nav.popBackStack() }
        // getOrNull shows nothing instead of failing when the selection is past the end; for
        // example, index 3 with 2 pages leaves the large view empty.
        vm.pages.getOrNull(selected.value)?.let { Image(it.asImageBitmap(), "Page ${selected.value + 1}", Modifier.weight(1f).fillMaxWidth()) }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(vm.pages.size) { tile(this, it) }
            item { add(this) }
        }
        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), singleLine = true, placeholder = { Text("File name (optional)") })
        // A blank name leaves the naming to the view model.
        PurpleButton("Save PDF", Modifier.fillMaxWidth(), Icons.Filled.Save, vm.pages.isNotEmpty() && !vm.busy) { vm.savePagesAsPdf(name) { nav.navigate("files") } }
    }
}
