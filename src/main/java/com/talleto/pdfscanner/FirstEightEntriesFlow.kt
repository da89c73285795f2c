package com.talleto.pdfscanner

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on at most the first 8 entries of each emitted list
private class FirstEightEntriesFlow<T>(private val source: Flow<List<T>>) : Flow<List<T>> { override suspend fun collect(collector: FlowCollector<List<T>>) { source.collect { value -> collector.emit(value.take(8)) } } }
