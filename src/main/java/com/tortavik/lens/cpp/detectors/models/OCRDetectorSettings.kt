/*
 * Immutable OCR options; both the key and regex may be null.
 */
package com.tortavik.lens.cpp.detectors.models

data class OCRDetectorSettings(
    val secretKey: String?,
    val ocrRegex: String?,
    val useAlternativeModel: Boolean
)
