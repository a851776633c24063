/*
 * Holds a card extraction configuration that implements CardSettings, with one flag for each card
 * field to detect.
 */
package com.tortavik.lens.cpp.detectors.models

data class CardExtractionDetectorSettings(
    override val secretKey: String?,
    override val secretFraudKey: String?,
    override val gpuEnabled: Boolean,
    override val creditCardMarginTop: Int,
    override val creditCardMarginBottom: Int,
    override val creditCardAutoCaptureMode: Int,
    val detectCardNumber: Boolean,
    val detectCardHolderName: Boolean,
    val detectCardDate: Boolean,
    val detectCardCVC: Boolean
) : CardSettings {
    /**
     * These body properties are fixed: auto-rotate and fraud detection are always false, and
     * isCreditCard and loadHalfModel are always true; none of them affect equals or copy.
     */
    override var autoRotateIsOn: Boolean = false
        private set
    override var isFraudDetectionOn: Boolean = false
        private set
    override val isCreditCard: Boolean = true
    override val loadHalfModel: Boolean = true
}
