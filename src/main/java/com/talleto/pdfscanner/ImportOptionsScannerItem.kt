/*
 * Supplies the camera scan card of the import list, which navigates to the scan route when tapped.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

class ImportOptionsScannerItem(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        val onClick = remember(nav) {
            {
                // The route string must match a destination in this controller's graph, or
                // navigate throws.
                nav.navigate("scan")
            }
        }
        ImportOptionCard(
            title = "Scan with camera",
            subtitle = "Capture a new document",
            icon = Icons.Filled.DocumentScanner,
            onClick = onClick,
        )
    }
}
