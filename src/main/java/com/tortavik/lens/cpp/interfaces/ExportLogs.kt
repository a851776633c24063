package com.tortavik.lens.cpp.interfaces

/**
 * Where the detectors write lines for the exportable session log. The SDK adapts its own log
 * exporter to this when it creates a detector.
 */
interface ExportLogs {
    fun appendLog(msg: String)
}
