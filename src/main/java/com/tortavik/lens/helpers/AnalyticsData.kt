package com.tortavik.lens.helpers

import org.json.JSONObject

/**
 * One error report for the API's analytics endpoint. The storage fields (retryCount,
 * transferMode, region) are filled only for storage errors; forRetries marks reports about
 * upload retries.
 */
class AnalyticsData(
    val url: String,
    val message: String,
    val state: String,
    val method: String,
    val code: String,
    val uploadId: String,
    val retryCount: Int = 0,
    val transferMode: String = "",
    val region: TortavikLensRegion? = null,
    val forRetries: Boolean = false
) {
    /** Null region fields are left out. */
    fun toJson(): JSONObject = JSONObject()
        .put("url", url)
        .put("message", message)
        .put("state", state)
        .put("method", method)
        .put("code", code)
        .put(PackageUploadEvent.UPLOAD_ID, uploadId)
        .put("retry_count", retryCount)
        .put("transfer_mode", transferMode)
        .put("bucket", region?.bucket)
        .put("bucket_region", region?.bucketRegion)
        .put("for_retries", forRetries)
        .put(PackageUploadEvent.FRAMEWORK_VERSION, TortavikLensHelper.getVersionName())
}
