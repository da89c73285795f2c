/*
 * Supplies the top bar item of the import list, titled Import, whose back action pops the
 * navigation back stack.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

class ImportOptionsBackItem(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        TopBar(
            title = "Import",
            subtitle = "",
            icon = Icons.Filled.PhotoLibrary,
            onBack = remember(nav) {
                {
                    nav.popBackStack()
                }
            },
        )
    }
}
