/*
 * Immutable stitching options: a nullable key plus a GPU flag.
 */
package com.tortavik.lens.cpp.detectors.models

data class StitchingDetectorSettings(
    val secretKey: String?,
    val gpuEnabled: Boolean
)
