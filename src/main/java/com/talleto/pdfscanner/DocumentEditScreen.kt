/*
 * Shows the view model's pages one at a time, with a thumbnail strip and a scrolling row of tools
 * that each act on the shown page index through the view model. The selection is held as a plain
 * number in local state. It is clamped to the current page range on every recomposition, so
 * rotating, deleting or reversing pages never leaves it pointing past the list. With no pages the
 * screen shows only an empty state that leads to the scanner.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Crop
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Rotate90DegreesCw
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

@Composable
fun DocumentEditScreen(nav: NavHostController, vm: ScanViewModel) {
    val selected = remember { mutableStateOf(0) }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TopBar("Edit Pages", "${vm.pages.size} page(s)", Icons.Filled.Edit) { nav.popBackStack() }
        if (vm.pages.isEmpty()) {
            EmptyState("No pages yet", "Tap to scan a page") { nav.navigate("scan") }
            return@Column
        }
        // The early return above makes the range non-empty, which coerceIn needs. If the selection
        // holds 4 while only 3 pages remain, 2 is shown; a stored -1 becomes 0.
        val index = selected.value.coerceIn(vm.pages.indices)
        Image(vm.pages[index].asImageBitmap(), "Page ${index + 1}", Modifier.weight(1f).fillMaxWidth())
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(vm.pages.size) { DocumentPageItem(it, selected, vm) } }
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            EditTool("Rotate", Icons.Filled.Rotate90DegreesCw) { vm.rotatePage(index) }
            EditTool("Crop", Icons.Filled.Crop) { vm.cropPage(index) }
            // Every filter shares the Tune icon and passes its label to filterPage as the filter's
            // name, so the labels here must match what the view model expects.
            listOf("Grayscale", "Contrast", "Magic Color", "Brightness", "Black & White").forEach { EditTool(it, Icons.Filled.Tune) { vm.filterPage(index, it) } }
            // Keeps the same position after a delete, or moves to the new last page. Deleting
            // index 2 of 3 leaves 2 pages, so the selection becomes 1. Deleting the only page
            // stores -1, and the empty state then takes over.
            EditTool("Delete", Icons.Filled.Delete) { vm.removePage(index); selected.value = index.coerceAtMost(vm.pages.size - 1) }
            EditTool("Reverse", Icons.Filled.SwapHoriz) { vm.reversePages() }
            EditTool("Add Page", Icons.Filled.AddAPhoto) { nav.navigate("scan") }
        }
        PurpleButton("Continue", Modifier.fillMaxWidth(), Icons.Filled.PictureAsPdf) { nav.navigate("preview") }
    }
}

@Composable
private fun EditTool(label: String, icon: ImageVector, onClick: () -> Unit) {
    // Clipping before clickable keeps the press ripple inside the rounded corners.
    Column(Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, null, tint = Purple)
        Text(label, color = TextSecondary, fontSize = 11.sp)
    }
}
