package com.tortavik.lens.helpers.database

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The SDK's Room database ("lens-database"), holding the upload queue. Room loads the
 * implementation, AppDatabase_Impl, by name.
 */
@Database(entities = [DatabaseUploadEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun databaseUploadDao(): DatabaseUploadDao?
}
