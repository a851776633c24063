package com.tortavik.lens.helpers

import android.content.Context
import android.location.Location
import com.tortavik.lens.helpers.models.DocumentInformation
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray

/**
 * Creates the DocumentInformation of each upload and finds it again by upload id.
 */
object DocumentHelper {
    private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

    private val documents = ConcurrentHashMap<String, DocumentInformation>()

    /** What the capture found for each session: document detected, image cropped to it. */
    private val captureResults = ConcurrentHashMap<String, Pair<Boolean, Boolean>>()

    /** Keeps what the capture found for the session's image, for the session's DocumentInformation. */
    fun setCaptureResult(sessionId: String, documentDetected: Boolean, autoCropped: Boolean) {
        captureResults[sessionId] = Pair(documentDetected, autoCropped)
    }

    /**
     * Builds the upload's DocumentInformation (type, the settings' categories, what the capture
     * found, location, capture date), keeps it and hands it to onCreated.
     */
    fun createDocument(
        context: Context,
        uploadId: String,
        location: Location?,
        documentType: String,
        onCreated: (DocumentInformation) -> Unit
    ) {
        val documentInformation = DocumentInformation()
        documentInformation.uploadId = uploadId
        documentInformation.documentType = documentType
        documentInformation.categories = TortavikLensHelper.settings.categories?.let { JSONArray(it) }
        captureResults.remove(uploadId)?.let { (documentDetected, autoCropped) ->
            documentInformation.documentDetected = if (documentDetected) 1 else 0
            documentInformation.autoCropped = if (autoCropped) 1 else 0
        }
        documentInformation.latitude = location?.latitude
        documentInformation.longitude = location?.longitude
        documentInformation.date = SimpleDateFormat(DATE_FORMAT, Locale.US).format(Date())
        documents[uploadId] = documentInformation
        ExportLogsHelper.appendLog("DocumentHelper createDocument $uploadId", context)
        onCreated(documentInformation)
    }

    /**
     * The kept DocumentInformation or, after a restart, the one stored with the upload's process
     * data; null when neither exists.
     */
    fun getDocumentInformation(uploadId: String): DocumentInformation? = documents[uploadId]
        ?: if (TortavikLensHelper.isUploadingProcessHelperInitialized()) {
            TortavikLensHelper.uploadingProcessHelper.getProcessData(uploadId)?.data
        } else {
            null
        }

    /** Forgets the upload's DocumentInformation once its package is cleaned up. */
    internal fun removeDocumentInformation(uploadId: String) {
        documents.remove(uploadId)
    }
}
