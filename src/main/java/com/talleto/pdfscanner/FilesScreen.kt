/*
 * Lists the saved documents collected from the view model, with an empty state leading to import.
 * Tapping a row makes it the view model's selected document before the viewer opens.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

@Composable
fun FilesScreen(nav: NavHostController, vm: ScanViewModel) {
    // Favourites first, then newest, as the DAO orders them.
    val documents by vm.documents.collectAsState()
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { TopBar("Files", "${documents.size} document(s)", Icons.Filled.Folder) { nav.popBackStack() } }
        if (documents.isEmpty()) item { EmptyState("No documents yet", "Scan or import a document") { nav.navigate("import") } }
        // Keying rows by id keeps each row's remembered state, such as an open rename dialog, with
        // its own document when the order changes.
        items(documents, key = { it.id }, contentType = filesItemContentType) { doc ->
            DocumentListPreview(doc, vm) {
                // Selected first, so the viewer finds this document when it composes.
                vm.selectDocument(doc)
                nav.navigate("viewer")
            }
        }
    }
}
