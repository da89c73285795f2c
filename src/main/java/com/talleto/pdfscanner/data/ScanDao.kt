/*
 * Room DAO whose queries return Flows that emit again when their table changes, plus suspend
 * functions that write one row per call.
 */
package com.talleto.pdfscanner.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ScanDao {
    /**
     * Favorites come first, then newest updatedAt, so the order changes only if the caller sets a
     * new updatedAt before updateDocument.
     */
    @Query("SELECT * FROM scan_documents ORDER BY favorite DESC, updatedAt DESC") fun documents(): Flow<List<ScanDocument>>
    @Query("SELECT * FROM qr_history ORDER BY createdAt DESC") fun qrHistory(): Flow<List<QrHistory>>
    /**
     * REPLACE makes an insert with an existing id overwrite that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertDocument(document: ScanDocument): Long
    @Insert suspend fun insertQr(item: QrHistory): Long
    @Update suspend fun updateDocument(document: ScanDocument)
    @Delete suspend fun deleteDocument(document: ScanDocument)
    @Delete suspend fun deleteQr(item: QrHistory)
}
