/*
 * Holds an immutable card detector configuration that implements CardSettings and adds its own
 * auto-capture flag.
 */
package com.tortavik.lens.cpp.detectors.models

data class CardDetectorSettings(
    override val secretKey: String?,
    override val secretFraudKey: String?,
    override val gpuEnabled: Boolean,
    override val autoRotateIsOn: Boolean,
    val autoCaptureIsOn: Boolean,
    override val isCreditCard: Boolean,
    override val creditCardMarginTop: Int,
    override val creditCardMarginBottom: Int,
    override val creditCardAutoCaptureMode: Int,
    override val isFraudDetectionOn: Boolean,
) : CardSettings {
    /**
     * This is declared in the class body, so it stays false and is left out of equals, hashCode
     * and copy.
     */
    override var loadHalfModel = false
        private set
}
