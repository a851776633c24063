package com.tortavik.lens.helpers.models

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

/**
 * Measures how long timed events take, one running measurement per event.
 */
object EventDurationTracker {
    private val startTimes = ConcurrentHashMap<TimedEvent, Long>()

    /** Starts (or restarts) the clock for event. */
    @JvmStatic
    fun startTrackingDurationFor(event: TimedEvent) {
        startTimes[event] = SystemClock.elapsedRealtime()
    }

    /** Stops the clock for event and returns the elapsed milliseconds, or null if it never started. */
    @JvmStatic
    fun stopTrackingDurationFor(event: TimedEvent): Long? {
        return startTimes.remove(event)?.let { SystemClock.elapsedRealtime() - it }
    }
}
