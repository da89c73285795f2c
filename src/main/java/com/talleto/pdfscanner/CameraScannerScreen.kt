package com.talleto.pdfscanner

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun CameraScannerScreen(nav: NavHostController, vm: ScanViewModel, mode: String) {
}
