/*
 * Tracks each upload by its id in a concurrent map and announces every state change as a
 * `PackageUploadEvent` on the default EventBus. Request data is also persisted in a Room database,
 * and at construction any persisted uploads are restored into the map. A typical flow starts with
 * `notifyStartUpload` or `uploadStarted`, then `assignRequestData`, `uploadProgress` or
 * `uploadFailed`, and ends with `assignResponseId`, `markDone` or `totalFailForUpload`.
 * Constructed with a null application, it keeps state in memory only.
 */
package com.tortavik.lens.helpers

import android.app.Application
import androidx.room.Room
import com.tortavik.lens.helpers.database.AppDatabase
import com.tortavik.lens.helpers.database.DatabaseUploadDao
import com.tortavik.lens.helpers.database.DatabaseUploadEntity
import com.tortavik.lens.helpers.database.ProcessData
import com.tortavik.lens.helpers.models.DocumentInformation
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.EventBus

class UploadingProcessHelper(private val mApplication: Application?) {
    /**
     * Null when there is no application; every DAO call below uses safe calls and is then skipped.
     */
    private var appDatabase: AppDatabase? = null

    val processDataHashMap = ConcurrentHashMap<String, ProcessData>()

    /**
     * Returns a fresh copy, so later map changes do not affect a list already handed out.
     */
    val processDataList: List<ProcessData>
        get() = ArrayList(processDataHashMap.values)

    init {
        if (mApplication != null) {
            // With main-thread queries allowed, the DAO calls in this class run synchronously on
            // whichever thread calls them.
            appDatabase = Room.databaseBuilder(
                mApplication,
                AppDatabase::class.java,
                "lens-database"
            )
                .allowMainThreadQueries()
                .build()
        }
        // Restores persisted uploads keyed by `uploadId`, so they can be retried after a restart.
        appDatabase?.let {
            val databaseUploadDao: DatabaseUploadDao? = it.databaseUploadDao()
            databaseUploadDao?.all?.forEach { databaseUploadEntity ->
                processDataHashMap[databaseUploadEntity.uploadId] = ProcessData.create(databaseUploadEntity)
            }
        }
    }

    fun notifyStartUpload(uploadId: String) {
        // Replaces any existing entry, discarding its file name, progress and request data.
        processDataHashMap[uploadId] = ProcessData(uploadId)
    }

    fun uploadStarted(uploadId: String, documentType: String, fileName: String, filePath: String, files: ArrayList<String>, isPDF: Boolean = false) {
        try {
            // Unlike `notifyStartUpload`, an existing entry is kept, so data assigned earlier
            // survives.
            if (!processDataHashMap.containsKey(uploadId)) {
                processDataHashMap[uploadId] = ProcessData(uploadId)
            }
            processDataHashMap[uploadId]!!.fileName = fileName
            processDataHashMap[uploadId]!!.isFailed = false
            processDataHashMap[uploadId]!!.isStarted = true
            val packageUploadEvent = PackageUploadEvent(uploadId)
            packageUploadEvent.setArrayListFiles(files)
            packageUploadEvent.setBase64Image(filePath)
            packageUploadEvent.documentType = documentType
            packageUploadEvent.isPDF = isPDF
            // Any exception in this block is only printed, and then no event is posted.
            EventBus.getDefault().post(packageUploadEvent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun uploadProgress(uploadId: String, progress: Float?) {
        try {
            // A null progress is ignored; an unknown id throws on `!!`, which the catch prints,
            // and no event is sent.
            if (progress != null) {
                processDataHashMap[uploadId]!!.progress = progress
                EventBus.getDefault().post(PackageUploadEvent(uploadId).updateProgress(progress))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun uploadFailed(uploadId: String, error: String) {
        try {
            processDataHashMap[uploadId]!!.isFailed = true
            // Posts two events, first a plain update and then an error event carrying the message.
            EventBus.getDefault().post(PackageUploadEvent(uploadId).makeUpdate())
            EventBus.getDefault().post(PackageUploadEvent(uploadId, PackageUploadEvent.UploadEventType.ERROR, error))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun totalFailForUpload(uploadId: String) {
        // `deleteFile` must run before the entry is removed, because it reads the file name from
        // that entry.
        deleteFile(uploadId)
        processDataHashMap.remove(uploadId)
        EventBus.getDefault().post(PackageUploadEvent(uploadId, true))
        appDatabase?.databaseUploadDao()?.delete(
            DatabaseUploadEntity(uploadId, "", DocumentInformation(), "")
        )
    }

    private fun deleteFile(uploadId: String) {
        // Without an application (memory-only mode) there is no files folder to delete from.
        val application = mApplication ?: return
        // Does nothing when the entry or its file name is missing, and deletes only a regular file
        // that exists.
        processDataHashMap[uploadId]?.fileName?.let {
            val file: File = FilesHelper.getFileByName(
                application, it)
            if (file.isFile && file.exists()) {
                if (!file.delete()) {
                    logFileNotDeleted(it)
                }
            }
        }
    }

    private fun logFileNotDeleted(fileName: String?) {
        LogHelper.d("LogHelper", "File " + fileName + " was not deleted")
    }

    fun markDone(uploadId: String) {
        // A known id is only dropped from memory; an unknown id goes through `totalFailForUpload`,
        // which still posts the same completion event after attempting cleanup.
        if (processDataHashMap[uploadId] != null) {
            processDataHashMap.remove(uploadId)
            EventBus.getDefault().post(PackageUploadEvent(uploadId, true))
        } else {
            totalFailForUpload(uploadId)
        }
    }

    fun assignRequestData(uploadId: String, documentInformation: DocumentInformation, files: List<String>) {
        // An unknown id is treated as a total failure. Otherwise the data is stored in memory
        // first, and problems during persistence only mark the upload failed, keeping the entry.
        if (processDataHashMap[uploadId] != null) {
            processDataHashMap[uploadId]!!.setData(documentInformation, files)
            try {
                val process: ProcessData? = processDataHashMap[uploadId]
                process?.let {
                    val databaseUploadEntity: DatabaseUploadEntity? = DatabaseUploadEntity.create(it)
                    // Without a database (no application) the request is kept in memory only.
                    databaseUploadEntity?.also { entity ->
                        appDatabase?.databaseUploadDao()?.upsert(entity)
                    } ?: uploadFailed(uploadId, "Error creating DatabaseUploadEntity")
                } ?: uploadFailed(uploadId, "Error getting processDataHashMap")
            } catch (e: Exception) {
                e.printStackTrace()
                uploadFailed(uploadId, "" + e.message)
            }
        } else {
            totalFailForUpload(uploadId)
        }
    }

    fun assignResponseId(uploadId: String, receiptId: Int?) {
        try {
            if (receiptId != null) {
                // Whether the local file is removed depends on the settings; the entry itself
                // stays in the map with its `receiptId`.
                if (TortavikLensHelper.settings.autoDeleteLocalResourcesAfterProcessing) {
                    deleteFile(uploadId)
                }
                processDataHashMap[uploadId]!!.receiptId = receiptId
                EventBus.getDefault().post(PackageUploadEvent(uploadId, receiptId))
                appDatabase?.databaseUploadDao()?.delete(
                    DatabaseUploadEntity(uploadId, "", DocumentInformation(), ""))
            } else {
                // A null receipt id, like any exception in this method, discards the upload
                // entirely.
                totalFailForUpload(uploadId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            totalFailForUpload(uploadId)
        }
    }

    fun getProcessData(uploadId: String): ProcessData? {
        return processDataHashMap[uploadId]
    }

    /**
     * Clears the failed flag and posts a retry event for any known id. It returns null for an
     * unknown id, or when the saved file list is null or empty.
     */
    fun retry(uploadId: String): List<String>? {
        return getProcessData(uploadId)?.let { processData ->
            processData.isFailed = false
            EventBus.getDefault().post(PackageUploadEvent(uploadId).makeRetry())
            processData.files?.takeIf { it.isNotEmpty() }
        }
    }

    fun discard(uploadId: String) {
        totalFailForUpload(uploadId)
    }

    fun discardAll() {
        // Iterating the keys of a `ConcurrentHashMap` allows removal during the loop, so each
        // entry is discarded without a concurrent modification error.
        for (uploadId in processDataHashMap.keys) {
            totalFailForUpload(uploadId)
        }
    }

    companion object {
        const val TAG: String = "UploadingProcessHelper"
    }
}
