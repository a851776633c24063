package com.tortavik.lens.helpers

import android.content.Context
import com.tortavik.lens.helpers.models.DocumentParams
import com.tortavik.lens.helpers.preferences.Preferences
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * Tells the Tortavik API about upload packages and turns its answers into upload state.
 *
 * Every call is `POST {base}{path}`, base being settings.baseUrl without a trailing slash
 * (HeaderHelper.getUrl). Headers: `CLIENT-ID: <clientId>`, `AUTHORIZATION: apikey
 * <username>:<clientSecret>` (partners, i.e. with a jsonWebToken: `Bearer <jsonWebToken>`),
 * `Accept: application/json`. Bodies are JSON objects unless said otherwise. Answers are JSON
 * objects (empty counts as {}); any status outside 2xx is an error.
 * - `/packages` before the storage upload (cloud engine): the DocumentParams body
 *   (package_path = "<folder>/<zip name>", no bucket) plus `upload_id` and `files` (the JSON file
 *   names inside the zip). Answer not used.
 * - `/packages/{uploadId}/uploaded` once the zip is in storage: the DocumentParams body with
 *   package_path, bucket and device_data.meta.upload_time_s, plus `upload_id`. Answer
 *   `{"id": <document id>, ...}`; the whole answer is the upload's result. No numeric id, or an
 *   error, fails the upload (the package stays for a retry).
 * - `/packages/{uploadId}/ready` (in-app and no extraction engine): `upload_id`, `package_path`,
 *   `document_type`, `file_size`, `extraction_engine` ("mobile" or "none"). Answer not used.
 * - `/attachments` once an attachment is in storage: `bucket`, `package_path` (its storage key,
 *   "<folder>/<document id>/<file name>"). Answer not used.
 * - `/packages/{uploadId}/pdf?file_name=image0.pdf` (VolleyHelper.uploadPDFFile): the raw PDF,
 *   `Content-Type: application/pdf`. Answer as for `/uploaded`.
 * - `/analytics` (AnalyticsTortavikHelper): AnalyticsData.toJson(). Answer not used.
 * - `/clients/validate` (PartnerHelper): `client_id`, `is_partner`. Answer: the regions JSON that
 *   RegionHelper reads (`regions` array; `pool` with `identity_id` and `token` for partners).
 */
object NotifyServerHelper {
    private const val TAG = "NotifyServerHelper"
    internal const val SERVER_ERROR = "Server error: "
    private const val ID = "id"
    private const val FILES = "files"
    private const val FILE_SIZE = "file_size"
    private const val EXTRACTION_ENGINE = "extraction_engine"
    private const val MISSING_ID_CODE = "205"
    private const val MISSING_ID = "The answer has no document id"

    fun notifyServerAttachDocument(region: TortavikLensRegion, pathPrefix: String, context: Context, listener: UploadDocumentListener) {
        val body = JSONObject()
            .put(DocumentParams.BUCKET, region.bucket)
            .put(DocumentParams.PACKAGE_PATH, pathPrefix)
        postNotice("", "/attachments", body, context, listener)
    }

    fun notifyServerBeforeUpload(
        uploadId: String,
        zipName: String,
        folder: String,
        arrayFiles: Array<String>,
        context: Context,
        listener: UploadDocumentListener
    ) {
        val body = documentParams(uploadId, "$folder/$zipName", null, null, context)
            .put(FILES, JSONArray(arrayFiles.toList()))
        postNotice(uploadId, "/packages", body, context, listener)
    }

    fun notifyServerOfDocumentReady(
        uploadId: String,
        zipName: String,
        file: File,
        folder: String,
        context: Context,
        listener: UploadDocumentListener
    ) {
        val body = JSONObject()
            .put(PackageUploadEvent.UPLOAD_ID, uploadId)
            .put(DocumentParams.PACKAGE_PATH, "$folder/$zipName")
            .put(DocumentParams.DOCUMENT_TYPE, ParametersHelper.getDocumentType(uploadId))
            .put(FILE_SIZE, file.length())
            .put(EXTRACTION_ENGINE, TortavikLensHelper.getDataExtractionEngineName())
        postNotice(uploadId, "/packages/$uploadId/ready", body, context, listener)
    }

    /** Completes an upload whose result was made on the device; result is its JSON text. */
    fun sendSuccessNotificationJsonString(uploadId: String, result: String, context: Context) {
        ExportLogsHelper.appendLog("NotifyServerHelper upload $uploadId done on the device", context)
        finishUpload(uploadId, 0, result)
    }

    /** Completes an upload that has no result. */
    fun sendSuccessNotification(uploadId: String, context: Context) {
        sendSuccessNotificationJsonString(uploadId, "", context)
    }

    /**
     * Deletes the zip and its JSON files, and the images too when
     * autoDeleteLocalResourcesAfterProcessing is on.
     */
    fun cleanPackage(uploadId: String, zipName: String, arrayFiles: Array<String>, oldFiles: Array<String>, context: Context) {
        val images = if (TortavikLensHelper.settings.autoDeleteLocalResourcesAfterProcessing) oldFiles else emptyArray()
        val files = (arrayFiles + images).map { FilesHelper.getFileByName(context, it) } +
            File("${context.getExternalFilesDir(null)}/$zipName")
        files.filter { it.isFile && !it.delete() }.forEach { LogHelper.d(TAG, "File ${it.name} was not deleted") }
        DocumentHelper.removeDocumentInformation(uploadId)
    }

    /** After the storage upload (metrics: its duration in ms): creates the document. */
    fun notifyServerUploadDocument(
        uploadId: String,
        zipName: String,
        arrayFiles: Array<String>,
        oldFiles: Array<String>,
        region: TortavikLensRegion,
        context: Context,
        listener: UploadDocumentListener,
        metrics: Long
    ) {
        val url = HeaderHelper.getUrl(TortavikLensHelper.settings) + "/packages/$uploadId/uploaded"
        val body = documentParams(uploadId, "${region.folder}/$zipName", region.bucket, metrics, context)
        VolleyHelper.postJson(context, url, body, { answer ->
            if (completeUpload(uploadId, answer, url, context, listener)) {
                cleanPackage(uploadId, zipName, arrayFiles, oldFiles, context)
            }
        }, { code, message ->
            failUpload(uploadId, url, code, SERVER_ERROR + message, context, listener)
        })
    }

    /** Completes the upload with the server's answer; false (and a failed upload) without an id. */
    internal fun completeUpload(uploadId: String, answer: JSONObject, url: String, context: Context, listener: UploadDocumentListener): Boolean {
        val id = (answer.opt(ID) as? Number)?.toInt()
        if (id == null) {
            failUpload(uploadId, url, MISSING_ID_CODE, SERVER_ERROR + MISSING_ID, context, listener)
            return false
        }
        ExportLogsHelper.appendLog("NotifyServerHelper upload $uploadId created document $id", context)
        finishUpload(uploadId, id, answer.toString())
        listener.onSuccessNotifyServer(answer)
        return true
    }

    /** Marks the upload failed, reports it to analytics and to the listener. */
    internal fun failUpload(uploadId: String, url: String, code: String, message: String, context: Context, listener: UploadDocumentListener) {
        val error = JsonResponseHelper.getJsonResponseError(message, code, uploadId)
        LogHelper.e(TAG, "$url: $error")
        ExportLogsHelper.appendLog("NotifyServerHelper upload $uploadId failed: $message", context)
        TortavikLensHelper.uploadingProcessHelper.uploadFailed(uploadId, error)
        AnalyticsTortavikHelper.sendAnalytics(
            context,
            AnalyticsData(url, message, AWSHelper.STATE, AWSHelper.METHOD_NAME, code, uploadId)
        ) {}
        listener.onErrorNotifyServer(error)
    }

    /** Posts the result event, records the id (a FINISHED event) and ends the tracking. */
    private fun finishUpload(uploadId: String, receiptId: Int, response: String) {
        EventBus.getDefault().post(PackageUploadEvent(uploadId, receiptId, response))
        TortavikLensHelper.uploadingProcessHelper.assignResponseId(uploadId, receiptId)
        TortavikLensHelper.uploadingProcessHelper.markDone(uploadId)
    }

    /** An informational call: the answer goes to onSuccessNotifyServer, an error to onErrorNotifyServer. */
    private fun postNotice(uploadId: String, path: String, body: JSONObject, context: Context, listener: UploadDocumentListener) {
        val url = HeaderHelper.getUrl(TortavikLensHelper.settings) + path
        VolleyHelper.postJson(context, url, body, listener::onSuccessNotifyServer) { code, message ->
            val error = JsonResponseHelper.getJsonResponseError(SERVER_ERROR + message, code, uploadId)
            LogHelper.e(TAG, "$url: $error")
            listener.onErrorNotifyServer(error)
        }
    }

    private fun documentParams(uploadId: String, packagePath: String, bucket: String?, uploadingTimeMillis: Long?, context: Context): JSONObject {
        val settings = TortavikLensHelper.settings
        return DocumentParams.getParams(
            ParametersHelper.getCategories(uploadId),
            packagePath,
            ParametersHelper.getDocumentType(uploadId),
            bucket,
            settings,
            Preferences(context),
            settings.documentTemplate?.takeIf { it.isNotEmpty() },
            uploadingTimeMillis
        ).put(PackageUploadEvent.UPLOAD_ID, uploadId)
    }
}
