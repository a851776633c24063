package com.tortavik.lens.helpers

/**
 * Writes uncaught exceptions to the exported log, then hands them to the handler that was
 * installed before, so the app still crashes as usual.
 */
class CrashLogger {
    private var previousHandler: Thread.UncaughtExceptionHandler? = null
    private var handler: Thread.UncaughtExceptionHandler? = null

    /** Installs the logging handler; a second call while started does nothing. */
    fun start() {
        if (handler != null) return
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val logging = Thread.UncaughtExceptionHandler { thread, throwable ->
            try {
                ExportLogsHelper.appendLog(
                    "Uncaught exception in thread ${thread.name}: ${throwable.stackTraceToString()}"
                )
            } finally {
                previous?.uncaughtException(thread, throwable)
            }
        }
        previousHandler = previous
        handler = logging
        Thread.setDefaultUncaughtExceptionHandler(logging)
    }

    /** Puts back the handler found by start(), if ours is still the installed one. */
    fun stop() {
        val logging = handler ?: return
        if (Thread.getDefaultUncaughtExceptionHandler() === logging) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler)
        }
        handler = null
        previousHandler = null
    }
}
