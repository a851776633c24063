package com.tortavik.lens.helpers.models

/** Durations the SDK measures. */
@Suppress("EnumEntryName")
enum class TimedEvent {
    /** From the shutter press until the device has processed the photo. */
    deviceProcessingTime
}
