/*
 * Draws the "Quick Actions" header row: a bold title on the left and a clickable "View All" label
 * on the right that navigates to the "import" route.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

@Composable
fun LazyItemScope.QuickActionsHeaderItem(nav: NavHostController) {
    Row(
        modifier=Modifier.fillMaxWidth(),
        horizontalArrangement=Arrangement.Start,
        verticalAlignment=Alignment.CenterVertically,
    ) {
        // Because weight(1f) gives the title all width the label leaves free, "View All" sits at
        // the right edge even though the arrangement is Start.
        Text(
            "Quick Actions",
            modifier=Modifier.weight(1f),
            color=TextPrimary, fontSize=17.sp, fontWeight=FontWeight.Bold
        )
        // Only the label's own bounds take taps, so the rest of the row ignores clicks.
        Text(
            "View All",
            modifier=Modifier.clickable{ nav.navigate("import") },
            color=Purple, fontSize=13.sp, fontWeight=FontWeight.Bold
        )
    }
}
