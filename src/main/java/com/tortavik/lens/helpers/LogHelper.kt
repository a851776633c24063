package com.tortavik.lens.helpers

import android.util.Log

/**
 * Thin wrapper over android.util.Log, so all SDK logging goes through one place.
 */
object LogHelper {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String, throwable: Throwable) {
        Log.d(tag, msg, throwable)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String, throwable: Throwable) {
        Log.e(tag, msg, throwable)
    }
}
