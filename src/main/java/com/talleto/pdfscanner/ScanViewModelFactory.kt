/*
 * Supplies ScanViewModel instances that share the given repository to ViewModelProvider.
 */
package com.talleto.pdfscanner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.talleto.pdfscanner.domain.ScanRepository

class ScanViewModelFactory(private val repo: ScanRepository) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored; every request returns a ScanViewModel cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ScanViewModel(repo) as T
}
