/*
 * Turns an event, optionally with one parameter, into a text line. One private write sends that
 * line both to logcat and to the exported log.
 */
package com.tortavik.lens.helpers

import android.content.Context

/**
 * Records user-facing events in logcat and the exported log. No third-party analytics.
 */
object AnalyticsHelper {
    private const val TAG = "Analytics"

    @JvmStatic
    fun log(event: AnalyticsEvent, context: Context?) {
        write(event.value, context)
    }

    @JvmStatic
    fun log(event: AnalyticsEvent, context: Context?, param: AnalyticsParams, value: String) {
        // For example, SESSION_END with ACTION and "close" becomes "session_end action=close".
        write("${event.value} ${param.value}=$value", context)
    }

    private fun write(entry: String, context: Context?) {
        LogHelper.d(TAG, entry)
        ExportLogsHelper.appendLog("Analytics: $entry", context)
    }
}
