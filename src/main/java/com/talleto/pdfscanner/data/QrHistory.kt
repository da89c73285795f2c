/*
 * Room row for one scanned QR value, timestamped in epoch milliseconds when constructed.
 */
package com.talleto.pdfscanner.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "qr_history")
data class QrHistory(@PrimaryKey(autoGenerate = true) val id: Long = 0, val value: String, val createdAt: Long = System.currentTimeMillis())
