/*
 * Draws the "Recent Documents" header row, built the same way as the quick-actions header, whose
 * "View All" label navigates to the "files" route.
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
fun LazyItemScope.RecentDocumentsHeaderItem(nav: NavHostController) {
    Row(
        modifier=Modifier.fillMaxWidth(),
        horizontalArrangement=Arrangement.Start,
        verticalAlignment=Alignment.CenterVertically,
    ) {
        // The weighted title fills whatever width the label leaves, so the label stays
        // right-aligned whatever the screen width.
        Text(
            "Recent Documents",
            modifier=Modifier.weight(1f),
            color=TextPrimary, fontSize=17.sp, fontWeight=FontWeight.Bold
        )
        // A tap on this text calls navigate("files") once per click; only the text's bounds
        // respond, not the whole row.
        Text(
            "View All",
            modifier=Modifier.clickable{ nav.navigate("files") },
            color=Purple, fontSize=13.sp, fontWeight=FontWeight.Bold
        )
    }
}
