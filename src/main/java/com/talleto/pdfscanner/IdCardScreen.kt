package com.talleto.pdfscanner

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun IdCardScreen(nav: NavHostController, vm: ScanViewModel) {
}

// A new, empty file in the cache folder for the camera app to write, as a FileProvider Uri.
internal fun newCaptureUri(context: android.content.Context): android.net.Uri =
    androidx.core.content.FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", java.io.File.createTempFile("capture-", ".jpg", context.cacheDir))
