/*
 * Lays out the app scaffold's main content under a top gap chosen from the available size, then
 * overlays a busy badge. The gap depends on the constraints of the enclosing BoxWithConstraints,
 * and the badge follows the view model's busy flag.
 */
package com.talleto.pdfscanner

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// AppScaffold main content layout with padding logic
@Composable
internal fun BoxWithConstraintsScope.AppScaffoldContent(
    padding: PaddingValues,
    content: @Composable (PaddingValues) -> Unit,
    vm: ScanViewModel,
) {
    // The branches are checked in order, so height wins: a 400dp-tall, 320dp-wide box gets 18dp,
    // not 32dp. Widths from 360dp to 700dp inclusive fall through to 40dp.
    val topPadding = when {
        maxHeight < 520.dp -> 18.dp
        maxWidth < 360.dp -> 32.dp
        maxWidth > 700.dp -> 28.dp
        else -> 40.dp
    }
    
    // The computed top gap is applied first and the scaffold padding is stacked inside it. The
    // content lambda also receives the same padding values.
    Box(Modifier.fillMaxSize().padding(top = topPadding).padding(padding)) {
        content(padding)
        // Declared after the content, so the badge is drawn above it and fades in and out as
        // vm.busy changes.
        AnimatedVisibility(
            visible = vm.busy,
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn(),
            exit = fadeOut(),
        ) { BusyBadge() }
    }
}
