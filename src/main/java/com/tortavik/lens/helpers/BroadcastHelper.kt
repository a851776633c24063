package com.tortavik.lens.helpers

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tortavik.lens.helpers.PackageUploadEvent.UploadEventType
import com.tortavik.lens.helpers.models.DocumentInformation

/**
 * Tells the host app about uploads: local broadcasts with the action
 * TortavikLensHelper.getActionBroadCast() and PackageUploadEvent's keys as extras. Every broadcast
 * has upload_id, type (the event type's name), status, framework-version and framework-build.
 */
object BroadcastHelper {
    private const val DOCUMENT_INFORMATION = "DOCUMENT_INFORMATION"

    /**
     * status by event type: NEW start; PROGRESS, UPDATE, UPDATE_ALL inprogress (with progress);
     * SUCCESS and FINISHED done (with receipt_id, SUCCESS also with data, the result); REMOVED
     * clear_package; ERROR and EXCEPTION failed (with error or exception, and connectivity).
     * NEW also gives the document type and the image paths, or the PDF path.
     */
    fun sendBroadcastGeneric(event: PackageUploadEvent, context: Context) {
        val intent = intent(event.uploadId ?: "", event.eventType?.name ?: "")
        when (event.eventType) {
            UploadEventType.NEW -> {
                intent.putExtra(PackageUploadEvent.STATUS, PackageUploadEvent.START)
                    .putExtra(PackageUploadEvent.DOCUMENT_TYPE, event.documentType)
                if (event.isPDF) {
                    intent.putExtra(PackageUploadEvent.IMAGE_STITCHED_PDF_PATH, event.filePath)
                } else {
                    // The service keeps the file list reversed; the host gets its own order back.
                    val paths = event.files.orEmpty().reversed().map { FilesHelper.getFileByName(context, it).absolutePath }
                    intent.putExtra(PackageUploadEvent.IMAGE_ORIGINAL_PATH, event.getFirstFilePath(context))
                        .putStringArrayListExtra(PackageUploadEvent.IMAGE_ORIGINAL_PATHS, ArrayList(paths))
                }
            }
            UploadEventType.PROGRESS, UploadEventType.UPDATE, UploadEventType.UPDATE_ALL ->
                intent.putExtra(PackageUploadEvent.STATUS, PackageUploadEvent.IN_PROGRESS)
                    .putExtra(PackageUploadEvent.PROGRESS, event.progress)
            UploadEventType.SUCCESS, UploadEventType.FINISHED -> {
                intent.putExtra(PackageUploadEvent.STATUS, PackageUploadEvent.DONE)
                    .putExtra(PackageUploadEvent.RECEIPT_ID, event.receiptId)
                event.response?.let { intent.putExtra(PackageUploadEvent.DATA, it) }
            }
            UploadEventType.REMOVED -> intent.putExtra(PackageUploadEvent.STATUS, PackageUploadEvent.CLEAR)
            UploadEventType.ERROR, UploadEventType.EXCEPTION ->
                intent.putExtra(PackageUploadEvent.STATUS, PackageUploadEvent.FAIL)
                    .putExtra(PackageUploadEvent.ERROR, event.error)
                    .putExtra(PackageUploadEvent.EXCEPTION, event.exception?.toString())
                    .putExtra(PackageUploadEvent.CONNECTIVITY, ConnectivityHelper.isConnected(context))
            null -> {}
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /** status inprogress, type DOCUMENT_INFORMATION, the document type and data (its JSON). */
    fun sendBroadcastDocumentInformation(uploadId: String, documentInformation: DocumentInformation, context: Context) {
        val intent = intent(uploadId, DOCUMENT_INFORMATION)
            .putExtra(PackageUploadEvent.STATUS, PackageUploadEvent.IN_PROGRESS)
            .putExtra(PackageUploadEvent.DOCUMENT_TYPE, documentInformation.documentType)
            .putExtra(PackageUploadEvent.DATA, DocumentInformation.toJsonString(documentInformation))
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    private fun intent(uploadId: String, type: String): Intent = Intent(TortavikLensHelper.getActionBroadCast())
        .putExtra(PackageUploadEvent.UPLOAD_ID, uploadId)
        .putExtra(PackageUploadEvent.TYPE, type)
        .putExtra(PackageUploadEvent.FRAMEWORK_VERSION, TortavikLensHelper.getVersionName())
        .putExtra(PackageUploadEvent.FRAMEWORK_BUILD, TortavikLensHelper.getVersionCode())
}
