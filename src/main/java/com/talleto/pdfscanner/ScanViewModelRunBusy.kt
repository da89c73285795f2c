/*
 * Simply awaits the given suspend block; its exceptions propagate to the caller.
 */
package com.talleto.pdfscanner

suspend fun ScanViewModel.runBusy(block: suspend () -> Unit) {
        block()
    }
