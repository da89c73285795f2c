/*
 * Room database holding the scan_documents and qr_history tables, read and written through ScanDao
 * and stored in the file talleto.db.
 */
package com.talleto.pdfscanner.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ScanDocument::class, QrHistory::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun scanDao(): ScanDao

    companion object {
        /**
         * Each call builds a separate database instance.
         */
        fun create(context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, "talleto.db").build()
    }
}
