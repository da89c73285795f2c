package com.talleto.pdfscanner

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/**
 * Top bar item for the OCR screen; its action navigates back.
 */
fun ocrResultTopBarItem(nav: NavHostController): @Composable (LazyItemScope) -> Unit = {
    TopBar("OCR Result", "", Icons.Filled.TextFields, { nav.popBackStack() })
}
