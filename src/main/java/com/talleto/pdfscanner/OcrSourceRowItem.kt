/*
 * Returns a lazy-list item lambda that draws one source row with an Image tab and a PDF tab. The
 * row is 44 dp tall with 22 dp corners, so its ends are full half-circles. Each tab only launches
 * a picker that the caller passed in, and the caller owns both launchers and handles the returned
 * Uri.
 */
package com.talleto.pdfscanner

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Fixed-height Image / PDF source row; each tab opens the matching picker.
 */
fun ocrSourceRowItem(
    imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    pdfPicker: ManagedActivityResultLauncher<String, Uri?>
): @Composable (LazyItemScope) -> Unit = {
    Row(
        Modifier.fillMaxWidth().height(44.dp).clip(RoundedCornerShape(22.dp))
            .background(SoftPanel).padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Both tabs have weight 1f, so they split evenly the width left after the 4 dp padding and
        // the 4 dp gap.
        OcrSourceTab("Image", Icons.Filled.Image, true, Modifier.weight(1f), {
            imagePicker.launch("image/*")
        })
        OcrSourceTab("PDF", Icons.Filled.PictureAsPdf, false, Modifier.weight(1f), {
            // This filter limits the picker to PDF documents.
            pdfPicker.launch("application/pdf")
        })
    }
}
