package com.tortavik.lens.helpers

import android.content.Context

/**
 * Sends error reports to the API (POST {base}/analytics, see NotifyServerHelper).
 */
object AnalyticsTortavikHelper {
    private const val TAG = "AnalyticsTortavikHelper"

    /** callback tells whether the API took the report. */
    fun sendAnalytics(context: Context, data: AnalyticsData, callback: (sent: Boolean) -> Unit) {
        val url = HeaderHelper.getUrl(TortavikLensHelper.settings) + "/analytics"
        VolleyHelper.postJson(context, url, data.toJson(), { callback(true) }, { code, message ->
            LogHelper.d(TAG, "Analytics not sent ($code): $message")
            callback(false)
        })
    }
}
