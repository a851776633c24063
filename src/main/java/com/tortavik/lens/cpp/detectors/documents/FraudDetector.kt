package com.tortavik.lens.cpp.detectors.documents

import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import com.tortavik.lens.cpp.tensorflow.TensorFlowModelLoader

/**
 * Fraud checks (objects on the document, LCD-screen capture) attached to a native check detector.
 *
 * The fraud models and the native code that runs them on the detector's crops are not part of these
 * sources, so no check has anything to run on: both results are empty.
 */
class FraudDetector(
    @Suppress("UNUSED_PARAMETER") secretKey: String?,
    @Suppress("UNUSED_PARAMETER") modelLoader: TensorFlowModelLoader,
    checkDetectorAddress: Long,
    exportLogs: ExportLogs,
    logger: Logger
) {

    /** Objects found per crop; empty, as no object model runs. */
    val detectedObjects: Array<Array<ObjectResult>>
        get() = emptyArray()

    /** LCD probabilities per crop (screen, not screen); empty, as no LCD model runs. */
    val lcdProbabilities: Pair<Array<Float>, Array<Float>>
        get() = Pair(emptyArray(), emptyArray())

    init {
        logger.d(TAG, "Fraud detection for check detector $checkDetectorAddress has no models to run")
        exportLogs.appendLog("FraudDetector created without fraud models; results stay empty")
    }

    private companion object {
        const val TAG = "FraudDetector"
    }
}
