/*
 * Builds four quick actions and passes them to QuickActionGrid. Each action pairs a title, a
 * two-line subtitle split by "\n", a Material icon and a click lambda that navigates the given
 * NavHostController to a route string.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun LazyItemScope.QuickActionsGridItem(nav: NavHostController) {
    // The list is rebuilt on every recomposition and keeps this order in the grid; the first and
    // fourth entries both navigate to the "ocr" route.
    val actions = listOf(
        QuickAction("OCR Scanner", "Extract text\nfrom images",
            Icons.Filled.DocumentScanner) { nav.navigate("ocr") },
        QuickAction("Scan PDF", "Scan pages to\nPDF",
            Icons.Filled.PictureAsPdf) { nav.navigate("scan") },
        QuickAction("Import PDF", "From files\nor gallery",
            Icons.Filled.Folder) { nav.navigate("import") },
        QuickAction("Image to Text", "Extract text\nfrom images",
            Icons.Filled.TextFields) { nav.navigate("ocr") },
    )
    QuickActionGrid(actions)
}
