/*
 * The maker's fraud models are not part of these sources: the native stand-in (stubs/native) computes
 * the LCD probabilities from the pixel grid of the detector's crop, and no object model runs, so the
 * detected objects stay empty.
 */
package com.tortavik.lens.cpp.detectors.documents

import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import com.tortavik.lens.cpp.tensorflow.TensorFlowModelLoader

/**
 * Fraud checks (objects on the document, LCD-screen capture) attached to a native check detector,
 * run by the native library on the detector's crops.
 */
class FraudDetector(
    @Suppress("UNUSED_PARAMETER") secretKey: String?,
    @Suppress("UNUSED_PARAMETER") modelLoader: TensorFlowModelLoader,
    private val checkDetectorAddress: Long,
    exportLogs: ExportLogs,
    logger: Logger
) {

    /** Objects found per crop; empty, as no object model runs. */
    val detectedObjects: Array<Array<ObjectResult>>
        get() = emptyArray()

    /** LCD probabilities per crop: that it is a screen, and that it is not. */
    val lcdProbabilities: Pair<Array<Float>, Array<Float>>
        get() = getLcdProbabilitiesCpp(checkDetectorAddress).let { screen ->
            Pair(screen.toTypedArray(), screen.map { 1f - it }.toTypedArray())
        }

    init {
        logger.d(TAG, "Fraud detection for check detector $checkDetectorAddress has no object model")
        exportLogs.appendLog("FraudDetector created without object models; detected objects stay empty")
    }

    private external fun getLcdProbabilitiesCpp(checkDetectorAddress: Long): FloatArray

    private companion object {
        const val TAG = "FraudDetector"
    }
}
