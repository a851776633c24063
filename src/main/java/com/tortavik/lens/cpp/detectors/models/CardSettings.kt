/*
 * Declares read-only settings for the card detectors; the interface has no defaults or logic, so
 * every implementer must supply each value.
 */
package com.tortavik.lens.cpp.detectors.models

/**
 * Settings shared by the card detectors.
 */
interface CardSettings {
    val secretKey: String?
    val secretFraudKey: String?
    val gpuEnabled: Boolean
    val autoRotateIsOn: Boolean
    val isCreditCard: Boolean
    val creditCardMarginTop: Int
    val creditCardMarginBottom: Int
    val creditCardAutoCaptureMode: Int
    val isFraudDetectionOn: Boolean
    val loadHalfModel: Boolean
}
