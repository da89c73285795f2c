/*
 * Draws the "Add" tile of a lazy list as a rounded, translucent white box with a plus icon and
 * label. Tapping it asks the held NavHostController to navigate to the "scan" route. The tile
 * keeps no state of its own and only hands control to that destination.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

class PdfPreviewAddItem(
    private val nav: NavHostController
) {
    /**
     * As an operator, a caller invokes the instance like a function, passing the lazy list item
     * scope.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Clipping comes before the background and the click, so the fill and ripple follow the 13
        // dp corners. The 78 dp height matches the page thumbnails.
        Column(
            Modifier
                .width(64.dp)
                .height(78.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(Color.White.copy(alpha = 0.72f))
                .border(1.dp, Border, RoundedCornerShape(13.dp))
                .clickable { nav.navigate("scan") },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon has no content description, so the "Add" label below carries the meaning.
            Icon(Icons.Filled.Add, null, modifier = Modifier.size(20.dp), tint = TextSecondary)
            Text("Add", color = TextSecondary, fontSize = 11.sp)
        }
    }
}
