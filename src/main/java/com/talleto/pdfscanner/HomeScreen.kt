/*
 * Builds the home screen as four lazy items: the quick-action header and grid, then the
 * recent-documents header and list. The recent flow is collected as a State object and passed on
 * unread, so only HomeScreenRecentItem reads its value.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

@Composable
fun HomeScreen(nav: NavHostController, vm: ScanViewModel) {
    val recent = vm.recent.collectAsState()
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { QuickActionsHeaderItem(nav) }
        item { QuickActionsGridItem(nav) }
        item { RecentDocumentsHeaderItem(nav) }
        item { HomeScreenRecentItem(nav, recent, vm) }
    }
}
