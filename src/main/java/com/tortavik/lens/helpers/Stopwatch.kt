package com.tortavik.lens.helpers

internal class Stopwatch {
    private var startTimeMillis: Long = 0
    /**
     * Total of finished start/stop spans; the current span is added only on stop.
     */
    private var elapsedTimeMillis: Long = 0
    private var isRunning: Boolean = false

    fun start() {
        // Repeated start or stop calls are ignored, so a span is never counted twice.
        if (isRunning) return // Already running
        if (startTimeMillis != 0L) {
            // Accumulate any time left from an earlier start
            elapsedTimeMillis += System.currentTimeMillis() - startTimeMillis
        }
        startTimeMillis = System.currentTimeMillis()
        isRunning = true
    }

    fun stop() {
        if (!isRunning) return // Already stopped
        if (startTimeMillis != 0L) {
            // Accumulate the elapsed time since the last start
            elapsedTimeMillis += System.currentTimeMillis() - startTimeMillis
        }
        startTimeMillis = 0 // Reset the timer state
        isRunning = false
    }

    /**
     * While running, this excludes the span still in progress.
     */
    fun getElapsedTimeMillis(): Long {
        return elapsedTimeMillis
    }

    fun isRunning(): Boolean {
        return isRunning
    }
}
