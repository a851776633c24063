package com.tortavik.lens.helpers

import java.io.File
import org.json.JSONObject

/**
 * Callbacks of the upload chain (storage uploads and server notifications). The methods with a
 * body are optional: UploadDocumentsService leaves them out and follows the upload through
 * UploadingProcessHelper's events instead.
 */
interface UploadDocumentListener {
    /** Stops the upload service. */
    fun closeService()

    /** A server notification failed; error is a JsonResponseHelper error JSON. */
    fun onErrorNotifyServer(error: String) {}

    /** A storage upload failed. */
    fun onErrorUploading(error: String)

    /** The server answered a notification with this JSON. */
    fun onSuccessNotifyServer(response: JSONObject) {}

    /** An attachment reached storage under the key pathPrefix. */
    fun onSuccessUploaded(file: File, pathPrefix: String)

    /** A log file reached storage; json comes from JsonResponseHelper.getJsonLogCreated. */
    fun onDocumentUploaded(json: JSONObject) {}
}
