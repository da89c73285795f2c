package com.talleto.pdfscanner

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import android.net.Uri

class ImportOptionsPhotosItem(
    private val imagePicker: ManagedActivityResultLauncher<String, Uri?>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Keyed on imagePicker, so recomposition reuses the click lambda while the launcher stays
        // the same.
        val onClick = remember(imagePicker) {
            {
                imagePicker.launch("image/*")
            }
        }
        ImportOptionCard(
            title = "Photos",
            subtitle = "Select from gallery",
            icon = Icons.Filled.Image,
            onClick = onClick,
        )
    }
}
