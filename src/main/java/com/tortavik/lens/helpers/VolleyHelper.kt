package com.tortavik.lens.helpers

import android.content.Context
import android.net.Uri
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.Volley
import com.tortavik.lens.service.UploadDocumentsService
import java.io.File
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * HTTP POSTs to the Tortavik API (see NotifyServerHelper for the endpoints). Answers are JSON
 * objects (an empty body counts as {}) and arrive on the main thread.
 */
object VolleyHelper {
    private const val TIMEOUT_MS = 60_000
    private const val CONTENT_JSON = "application/json; charset=utf-8"
    private const val CONTENT_PDF = "application/pdf"
    /** The error code when no HTTP answer came back (no network, timeout). */
    private const val NO_ANSWER_CODE = "0"

    private var queue: RequestQueue? = null

    @Synchronized
    private fun queue(context: Context): RequestQueue =
        queue ?: Volley.newRequestQueue(context.applicationContext).also { queue = it }

    /**
     * Sends the PDF as the raw body of POST {url}/packages/{uploadId}/pdf?file_name=...; the answer
     * completes or fails the upload like the one after a storage upload.
     */
    fun uploadPDFFile(file: File, fileName: String, uploadId: String, url: String, context: Context, listener: UploadDocumentListener) {
        val endpoint = "$url/packages/$uploadId/pdf?file_name=${Uri.encode(fileName)}"
        val body = try {
            file.readBytes()
        } catch (e: IOException) {
            NotifyServerHelper.failUpload(
                uploadId, file.path, UploadDocumentsService.IO_MISSING_CODE, UploadDocumentsService.IO_MISSING, context, listener
            )
            return
        }
        send(context, endpoint, CONTENT_PDF, body, { answer ->
            NotifyServerHelper.completeUpload(uploadId, answer, endpoint, context, listener)
        }, { code, message ->
            NotifyServerHelper.failUpload(uploadId, endpoint, code, NotifyServerHelper.SERVER_ERROR + message, context, listener)
        })
    }

    /** POSTs body as JSON; onError gets the HTTP status (or "0") and a message. */
    fun postJson(
        context: Context,
        url: String,
        body: JSONObject,
        onSuccess: (JSONObject) -> Unit,
        onError: (code: String, message: String) -> Unit
    ) {
        send(context, url, CONTENT_JSON, body.toString().toByteArray(Charsets.UTF_8), onSuccess, onError)
    }

    private fun send(
        context: Context,
        url: String,
        contentType: String,
        body: ByteArray,
        onSuccess: (JSONObject) -> Unit,
        onError: (code: String, message: String) -> Unit
    ) {
        val request = object : Request<JSONObject>(Method.POST, url, Response.ErrorListener { error ->
            onError(error.networkResponse?.statusCode?.toString() ?: NO_ANSWER_CODE, messageOf(error))
        }) {
            override fun getHeaders(): MutableMap<String, String> = HeaderHelper.getHeaders().toMutableMap()

            override fun getBodyContentType(): String = contentType

            override fun getBody(): ByteArray = body

            override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> = try {
                val text = String(response.data ?: ByteArray(0), Charsets.UTF_8)
                Response.success(
                    if (text.isBlank()) JSONObject() else JSONObject(text),
                    HttpHeaderParser.parseCacheHeaders(response)
                )
            } catch (e: JSONException) {
                Response.error(ParseError(e))
            }

            override fun deliverResponse(response: JSONObject) = onSuccess(response)
        }
        // Posts create server state, so they are never repeated by Volley.
        request.setRetryPolicy(DefaultRetryPolicy(TIMEOUT_MS, 0, 1f))
        request.setShouldCache(false)
        queue(context).add(request)
    }

    private fun messageOf(error: VolleyError): String =
        error.networkResponse?.data?.let { String(it, Charsets.UTF_8) }?.takeIf { it.isNotBlank() }
            ?: error.message
            ?: error.javaClass.simpleName
}
