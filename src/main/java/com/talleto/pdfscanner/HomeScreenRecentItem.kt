/*
 * Shows the home screen's recent-documents slot inside a lazy list item: an empty-state prompt
 * that navigates to "scan" when the list is empty, otherwise previews of the first two documents
 * that open "viewer".
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.talleto.pdfscanner.data.ScanDocument

@Composable
fun LazyItemScope.HomeScreenRecentItem(
    nav: NavHostController,
    recent: State<List<ScanDocument>>,
    vm: ScanViewModel,
) {
    // Reading recent.value here subscribes this composable to the State, so it recomposes whenever
    // the list changes.
    if (recent.value.isEmpty()) {
        EmptyState(
            title = "No documents yet",
            subtitle = "Scan your first document",
            onClick = remember(nav) {
                { nav.navigate("scan") }
            },
        )
    } else {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Show 2 recent files.
            recent.value.take(2).forEach { doc ->
                DocumentListPreview(
                    doc = doc,
                    vm = vm,
                    onClick = remember(vm, doc, nav) {
                        {
                            // The chosen document reaches the viewer only through the view model,
                            // since the "viewer" route string carries no argument.
                            vm.selectDocument(doc)
                            nav.navigate("viewer")
                        }
                    },
                )
            }
        }
    }
}
