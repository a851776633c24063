/*
 * Immutable set of document detection switches and auto-capture tuning; copy() can change one
 * field.
 */
package com.tortavik.lens.cpp.detectors.models

data class DocumentDetectorSettings(
    val secretKey: String?,
    val gpuEnabled: Boolean,
    val autoRotateIsOn: Boolean,
    val autoCaptureIsOn: Boolean,
    val isFraudDetectionOn: Boolean,
    val cleanBorderIsOn: Boolean,
    val autoSkewCorrectionIsOn: Boolean,
    val dewarpingIsOn: Boolean,
    val softBinarizationIsOn: Boolean,
    val framesToFinish: Int,
    val autoCaptureMarginRatio: Double
)
