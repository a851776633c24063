/*
 * Immutable check detection options; the numeric fields are stored without any range checks.
 */
package com.tortavik.lens.cpp.detectors.models

data class CheckDetectorSettings(
    val secretKey: String?,
    val gpuEnabled: Boolean,
    val autoCaptureIsOn: Boolean,
    val framesToFinish: Int,
    val autoCaptureMarginRatio: Double,
    val isFraudDetectionOn: Boolean
)
