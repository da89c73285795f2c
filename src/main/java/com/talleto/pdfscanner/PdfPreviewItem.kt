/*
 * Draws one page thumbnail of a lazy list from the bitmap at a given index in vm.pages. Every item
 * built with the same MutableState shares one selection. Each item compares selected.value with
 * its own index to pick a Purple or neutral border and badge. A tap writes its index into that
 * state, and Compose then recomposes every item reading it, so only one thumbnail appears
 * highlighted.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class PdfPreviewItem(
    private val selected: MutableState<Int>,
    private val vm: ScanViewModel
) {
    /**
     * The index must lie within vm.pages, because pages[index] is read directly.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Padding is applied after border and clickable. The image therefore sits 4 dp inside the
        // 2 dp frame, while the whole 58 by 78 dp area stays tappable.
        Box(
            Modifier
                .width(58.dp)
                .height(78.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(Color.White)
                .border(2.dp, if (selected.value == index) Purple else Border, RoundedCornerShape(13.dp))
                .clickable { selected.value = index }
                .padding(4.dp),
            contentAlignment = Alignment.Center
        ) {
            // The page bitmap is wrapped for Compose on each recomposition and fills the padded
            // box.
            Image(
                bitmap = vm.pages[index].asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )

            // Page number badge, highlighted when this page is selected
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(if (selected.value == index) Purple else TextSecondary),
                contentAlignment = Alignment.Center
            ) {
                // The badge is one-based, so index 0 shows "1" and index 4 shows "5".
                Text((index + 1).toString(), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
