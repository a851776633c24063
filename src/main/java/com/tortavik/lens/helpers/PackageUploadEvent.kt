/*
 * Describes one upload event as a mutable, serializable object identified by uploadId. Each
 * constructor picks the event type from the arguments it gets. The make methods and updateProgress
 * overwrite that type on the same instance and return it, so a caller can reuse and chain one
 * object instead of building a new one. The companion object holds shared string constants.
 */
package com.tortavik.lens.helpers

import android.content.Context
import java.io.Serializable

class PackageUploadEvent : Serializable {
    var uploadId: String?
    var files: ArrayList<String>? = null
    private var isRemove = false

    /**
     * Null only after the no-argument constructor; every other constructor and every make method
     * sets it.
     */
    var eventType: UploadEventType?
    var progress = 0f
    var response: String? = null
    /**
     * Stays 0 unless the SUCCESS or FINISHED constructor sets it.
     */
    var receiptId = 0
    var filePath: String? = null
    var error: String? = null
    var documentType: String? = "receipt"
    var exception: Exception? = null

    var isPDF = false

    fun makeUpdate(): PackageUploadEvent {
        eventType = UploadEventType.UPDATE
        return this
    }

    /**
     * A retry reuses this instance and marks it NEW again, the same type the uploadId-only
     * constructor gives.
     */
    fun makeRetry(): PackageUploadEvent {
        eventType = UploadEventType.NEW
        return this
    }

    fun makeUpdateAll(): PackageUploadEvent {
        eventType = UploadEventType.UPDATE_ALL
        return this
    }

    /**
     * Stores the value and switches the type to PROGRESS in one call; the other make methods leave
     * the last progress value in place.
     */
    fun updateProgress(progress: Float): PackageUploadEvent {
        this.progress = progress
        eventType = UploadEventType.PROGRESS
        return this
    }

    constructor() {
        progress = 0f
        eventType = null
        uploadId = null
    }

    constructor(uploadId: String) {
        progress = 0f
        eventType = UploadEventType.NEW
        this.uploadId = uploadId
    }

    /**
     * The type is REMOVED whether remove is true or false; the flag only sets isRemove.
     */
    constructor(uploadId: String, remove: Boolean) {
        progress = 0f
        eventType = UploadEventType.REMOVED
        this.uploadId = uploadId
        isRemove = remove
    }

    //SUCCESS
    constructor(uploadId: String, receiptId: Int, response: String) {
        progress = 0f
        eventType = UploadEventType.SUCCESS
        this.uploadId = uploadId
        this.receiptId = receiptId
        this.response = response
    }

    //FINISH WITH NO SUCCESS
    constructor(uploadId: String, receiptId: Int) {
        progress = 0f
        eventType = UploadEventType.FINISHED
        this.uploadId = uploadId
        this.receiptId = receiptId
    }

    /**
     * Unlike the other constructors, this one lets the caller choose the type, for example ERROR,
     * alongside the message.
     */
    constructor(uploadId: String, eventType: UploadEventType, error: String) {
        progress = 0f
        this.eventType = eventType
        this.uploadId = uploadId
        this.error = error
    }

    constructor(exception: Exception, uploadId: String){
        progress = 0f
        this.uploadId = uploadId
        eventType = UploadEventType.EXCEPTION
        this.exception = exception
    }

    /**
     * Returns an empty string when files is null. Otherwise it resolves the last entry through
     * FilesHelper.getFileByName and returns that file's absolute path, so for [a, b] it resolves
     * b. An empty list makes last() throw NoSuchElementException.
     */
    fun getFirstFilePath(context: Context): String{
        return if(files == null){
            ""
        } else{
            FilesHelper.getFileByName(context, files!!.last()).absolutePath
        }
    }

    fun setArrayListFiles(files: ArrayList<String>) {
        this.files = files
    }

    fun setBase64Image(filePath: String) {
        this.filePath = filePath
    }

    enum class UploadEventType {
        NEW, UPDATE, REMOVED, FINISHED, UPDATE_ALL, PROGRESS, SUCCESS, ERROR, EXCEPTION
    }

    /**
     * Plain string constants; nothing in this class reads or writes its fields through them.
     */
    companion object {
        const val TYPE = "type"
        const val STATUS = "status"
        const val PACKAGE_ID = "package_id"
        const val UPLOAD_ID = "upload_id"
        const val SOURCE = "source"
        const val DEVICE_ID = "device_id"
        const val START = "start"
        const val DONE = "done"
        const val FAIL = "failed"
        const val IN_PROGRESS = "inprogress"
        const val MSG = "msg"
        const val DATA = "data"
        const val EXCEPTION = "exception"
        const val CONNECTIVITY = "connectivity"
        const val FRAMEWORK_VERSION = "framework-version"
        const val FRAMEWORK_BUILD = "framework-build"
        const val IMAGE_BASE_64 = "img_original_data"
        const val IMAGE_THUMBNAIL_BASE_64 = "img_thumbnail_data"
        const val IMAGE_ORIGINAL_PATH = "img_original_path"
        const val IMAGE_STITCHED_PDF_PATH = "img_stitched_pdf_path"
        const val IMAGE_ORIGINAL_PATHS = "img_original_paths"
        const val IMAGE_THUMBNAIL_PATH = "img_thumbnail_path"
        const val QUEUE_COUNT = "queue_count"
        const val SESSION_SCAN_COUNT = "session_scan_count"
        const val RECEIPT_ID = "receipt_id"
        const val DOCUMENT_TYPE = "document_type"
        const val PROGRESS = "progress"
        const val DICTATION = "dictation"
        const val CLEAR = "clear_package"
        const val CLOSE = "close"
        const val ERROR = "error"
    }
}
