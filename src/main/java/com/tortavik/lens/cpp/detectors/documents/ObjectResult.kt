package com.tortavik.lens.cpp.detectors.documents

/**
 * One object found by the fraud detector: its label, confidence (0 to 1) and box in image pixels.
 */
data class ObjectResult(
    val label: String,
    val confidence: Float,
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
)
