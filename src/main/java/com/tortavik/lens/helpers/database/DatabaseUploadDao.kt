package com.tortavik.lens.helpers.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

/**
 * Access to the stored upload requests. DatabaseUploadDao_Impl implements it; upsert's body is
 * reached there through DefaultImpls.
 */
@Dao
interface DatabaseUploadDao {
    /** Returns the new row id, or -1 when a row with this uploadId already exists. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(obj: DatabaseUploadEntity): Long

    @Delete
    fun delete(obj: DatabaseUploadEntity)

    @Update
    fun update(obj: DatabaseUploadEntity)

    /** Inserts the row, or updates the stored one when its uploadId already exists. */
    @Transaction
    fun upsert(obj: DatabaseUploadEntity) {
        if (insert(obj) == -1L) {
            update(obj)
        }
    }

    @Query("DELETE FROM databaseuploadentity")
    fun truncate()

    @get:Query("SELECT * FROM databaseuploadentity")
    val all: List<DatabaseUploadEntity>
}
