/*
 * Draws one tappable page thumbnail in the edit screen's lazy list. All thumbnails share a single
 * selected-index state, so tapping one moves the highlight to it.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp

// DocumentEditScreen - page thumbnail
@Composable
internal fun LazyItemScope.DocumentPageItem(
    index: Int,
    selected: MutableState<Int>,
    vm: ScanViewModel,
) {
    // The border is Purple only when the shared index equals this item's index. The click writes
    // this index, so the previously selected thumbnail recomposes with the plain Border colour.
    Box(
        Modifier.size(72.dp).clip(RoundedCornerShape(14.dp)).border(
            2.dp,
            if (selected.value == index) Purple else Border,
            RoundedCornerShape(14.dp),
        ).clickable { selected.value = index },
    ) {
        // index must be valid for vm.pages, or the lookup throws. The image has no content
        // description.
        Image(
            vm.pages[index].asImageBitmap(),
            null,
            Modifier.fillMaxSize(),
        )
    }
}
