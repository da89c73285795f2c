/*
 * Passes a uri to the repository's extractText; a null uri throws NullPointerException.
 */
package com.talleto.pdfscanner

import android.net.Uri

suspend fun ScanViewModel.extractText(uri: Uri?) = repo.extractText(uri!!)
