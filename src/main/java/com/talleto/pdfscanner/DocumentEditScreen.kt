package com.talleto.pdfscanner

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun DocumentEditScreen(nav: NavHostController, vm: ScanViewModel) {
}
