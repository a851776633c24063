package com.tortavik.lens.helpers

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps a plain-text session log in the app's files directory, one timestamped line per entry,
 * so it can be exported with a support request.
 */
object ExportLogsHelper {
    private const val TAG = "ExportLogsHelper"
    private const val LOG_FILE_NAME = "lens-log.txt"

    /** The last application context seen, so entries without a context can still be written. */
    private var appContext: Context? = null

    private val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    /**
     * Appends msg with a timestamp. With settings.saveLogsIsOn off, or without a context (neither
     * this one nor one remembered, nor a configured application), the entry only goes to logcat.
     */
    @JvmStatic
    @JvmOverloads
    fun appendLog(msg: String, context: Context? = null) {
        context?.applicationContext?.let { appContext = it }
        val ctx = appContext
            ?: if (TortavikLensHelper.isApplicationInitialized()) TortavikLensHelper.application else null
        if (ctx == null || !TortavikLensHelper.settings.saveLogsIsOn) {
            LogHelper.d(TAG, msg)
            return
        }
        try {
            synchronized(this) {
                val line = timestampFormat.format(Date()) + " " + msg + "\n"
                File(ctx.filesDir, LOG_FILE_NAME).appendText(line)
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "Could not write log entry", e)
        }
    }
}
