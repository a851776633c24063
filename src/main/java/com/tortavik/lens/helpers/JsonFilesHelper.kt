package com.tortavik.lens.helpers

import android.content.Context
import android.util.Base64
import com.tortavik.lens.helpers.models.DocumentInformation
import java.io.IOException
import org.json.JSONObject

/**
 * Writes the JSON files that make up an upload package, one per image.
 */
object JsonFilesHelper {
    private const val TAG = "JsonFilesHelper"
    private const val FILE_NAME = "file_name"
    private const val INDEX = "index"
    private const val OCR_OK = "ocr_ok"
    private const val DOCUMENT_INFORMATION = "document_information"

    /**
     * For each image in files (names under the files directory) writes "<uploadId>_<index>.json"
     * next to it: upload_id, index, file_name, ocr_ok (the flag at the same index),
     * document_information and img_original_data (the image, Base64). Missing or unreadable
     * images are skipped. Returns the names of the files written, in the order of files.
     */
    fun createJsonFiles(
        context: Context,
        files: List<String>,
        uploadId: String,
        documentInformation: DocumentInformation,
        ocrOkFlags: List<Boolean>
    ): List<String> {
        val information = DocumentInformation.toJsonString(documentInformation)?.let { JSONObject(it) }
        return files.mapIndexedNotNull { index, fileName ->
            val jsonName = "${uploadId}_$index.json"
            try {
                val image = FilesHelper.getFileByName(context, fileName).readBytes()
                val json = JSONObject()
                    .put(PackageUploadEvent.UPLOAD_ID, uploadId)
                    .put(INDEX, index)
                    .put(FILE_NAME, fileName)
                    .put(OCR_OK, ocrOkFlags.getOrElse(index) { true })
                    .put(DOCUMENT_INFORMATION, information)
                    .put(PackageUploadEvent.IMAGE_BASE_64, Base64.encodeToString(image, Base64.NO_WRAP))
                FilesHelper.getFileByName(context, jsonName).writeText(json.toString())
                jsonName
            } catch (e: IOException) {
                LogHelper.e(TAG, "No JSON file for $fileName", e)
                null
            }
        }
    }
}
