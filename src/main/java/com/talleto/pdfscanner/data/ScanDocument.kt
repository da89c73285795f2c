/*
 * Room row describing one saved file: its path, type, size, page count, timestamps, favorite flag,
 * and optional OCR text and thumbnail path.
 */
package com.talleto.pdfscanner.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "scan_documents")
data class ScanDocument(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val fileName: String,
    val filePath: String,
    val fileType: String,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val pageCount: Int = 1,
    val fileSize: Long = 0,
    val favorite: Boolean = false,
    val ocrText: String? = null,
    val thumbnailPath: String? = null
)
