package com.tortavik.lens.cpp.interfaces

/**
 * Debug and error logging for the detectors. The SDK adapts its own logger to this when it creates a
 * detector.
 */
interface Logger {
    fun d(tag: String, msg: String)
    fun e(tag: String, msg: String)
}
