package com.tortavik.lens.helpers

import java.io.File
import org.json.JSONObject

/**
 * The JSON texts the upload chain reports with.
 */
object JsonResponseHelper {
    private const val CODE = "code"
    private const val FILE_URL = "file_url"

    /** {"status": "failed", "error": message, "code": code, "upload_id": uploadId} as text. */
    fun getJsonResponseError(message: String, code: String, uploadId: String): String = JSONObject()
        .put(PackageUploadEvent.STATUS, PackageUploadEvent.FAIL)
        .put(PackageUploadEvent.ERROR, message)
        .put(CODE, code)
        .put(PackageUploadEvent.UPLOAD_ID, uploadId)
        .toString()

    /** Describes an uploaded log file; file_url (the local file's URI) is "" when it is gone. */
    fun getJsonLogCreated(file: File, clientId: String, username: String, documentId: String): JSONObject = JSONObject()
        .put("client_id", clientId)
        .put("username", username)
        .put("document_id", documentId)
        .put("file_name", file.name)
        .put(FILE_URL, if (file.isFile) file.toURI().toString() else "")
}
