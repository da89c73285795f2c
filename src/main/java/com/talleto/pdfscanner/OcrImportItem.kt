/*
 * Places two import cards in a lazy list item and picks their arrangement from the width given by
 * the enclosing BoxWithConstraints scope. The scan card navigates the host controller to the
 * scan_ocr route. The PDF card launches the supplied picker, so its result reaches the callback
 * the caller registered. Both branches build the same cards and differ only in container and
 * sizing.
 */
package com.talleto.pdfscanner

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

@Composable
fun LazyItemScope.OcrImportItem(
    boxScope: BoxWithConstraintsScope,
    nav: NavHostController,
    pdfPicker: ManagedActivityResultLauncher<String, Uri?>
) {
    // The comparison is strict: a 359.dp box stacks, while exactly 360.dp goes side by side.
    val isNarrow = boxScope.maxWidth < 360.dp
    // Narrow screens stack the import cards vertically, wider ones side by side
    if (isNarrow) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Uses fillMaxWidth rather than weight, since weight inside a Column would split
            // height, not width.
            OcrImportCard(
                "Scan Image",
                "Camera with gallery option",
                Icons.Filled.CameraAlt,
                Purple,
                Modifier.fillMaxWidth(),
                {
                    nav.navigate("scan_ocr")
                })
            OcrImportCard(
                "Read PDF",
                "Render and OCR pages",
                Icons.Filled.PictureAsPdf,
                Color(0xFFFF4C3B),
                Modifier.fillMaxWidth(),
                {
                    // The string is the picker's MIME filter; the picked Uri, typed nullable, goes
                    // to the launcher's callback.
                    pdfPicker.launch("application/pdf")
                })
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            OcrImportCard(
                "Scan Image",
                "Camera with gallery option",
                Icons.Filled.CameraAlt,
                Purple,
                Modifier.weight(1.0f),
                {
                    nav.navigate("scan_ocr")
                })
            OcrImportCard(
                "Read PDF",
                "Render and OCR pages",
                Icons.Filled.PictureAsPdf,
                Color(0xFFFF4C3B),
                Modifier.weight(1.0f),
                {
                    pdfPicker.launch("application/pdf")
                })
        }
    }
}
