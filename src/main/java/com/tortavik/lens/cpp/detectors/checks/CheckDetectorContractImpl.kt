/*
 * Wraps a native check detector whose address, kept in checkDetector, is passed to each later
 * native call. Construction loads two TensorFlow models (Check and CheckFast) with the settings'
 * secret key. It builds the native detector from the first model, then attaches the fast model and
 * the auto-capture margin. When fraud detection is enabled, a FraudDetector is built on the same
 * address. The front or back mode is also tracked in Kotlin, so repeated switches never reach
 * native code. close deletes the native detector and drops the model references.
 */
package com.tortavik.lens.cpp.detectors.checks

import android.content.Context
import com.tortavik.lens.cpp.detectors.BaseDetectorCpp
import com.tortavik.lens.cpp.detectors.documents.FraudDetector
import com.tortavik.lens.cpp.detectors.documents.ObjectResult
import com.tortavik.lens.cpp.detectors.models.CheckDetectorSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import com.tortavik.lens.cpp.tensorflow.Check
import com.tortavik.lens.cpp.tensorflow.CheckFast
import com.tortavik.lens.cpp.tensorflow.TensorFlowModelLoader
import java.nio.ByteBuffer
import org.opencv.core.Mat

class CheckDetectorContractImpl(
    context: Context,
    exportLogs: ExportLogs,
    logger: Logger,
    private val settings: CheckDetectorSettings
) : BaseDetectorCpp(), CheckDetectorContract {

    /**
     * Marker singletons for the scanned side, compared by identity in scanFront and scanBack.
     */
    private interface ScanMode {
        object Front : ScanMode
        object Back : ScanMode
    }

    /**
     * Set by callers; getRect reads width and height from these properties, while the frame calls
     * take only orientation from them.
     */
    override var height: Int = 0
    override var width: Int = 0
    override var orientation: Int = 0

    /**
     * Kotlin-side copy of the native mode, so a switch to the mode already set can return early.
     */
    private var scanMode: ScanMode = ScanMode.Back
    private val loader = TensorFlowModelLoader(context, exportLogs, logger)
    /**
     * Both model holders stay referenced until close sets them to null.
     */
    private var cropModel: TensorFlowModelLoader.TensorFlowModelData? = null
    private var cropFastModel: TensorFlowModelLoader.TensorFlowModelData? = null
    /**
     * Native detector address from initCheckDetectorCpp; 0 means no detector exists, and close
     * deletes only when it is positive.
     */
    private var checkDetector: Long = 0
    private var fraudDetector: FraudDetector? = null

    init {
        // Both models use the same settings.secretKey; the !! accesses below throw
        // NullPointerException if either load returned null.
        cropModel = loader.loadModel(Check, settings.secretKey)
        cropFastModel = loader.loadModel(CheckFast, settings.secretKey)

        // Only the full model creates the native detector, so the following setup calls must come
        // after this one to receive its address.
        checkDetector = initCheckDetectorCpp(
            buffer = cropModel!!.model,
            modelSize = cropModel!!.size,
            gpuEnabled = settings.gpuEnabled,
            framesToFinish = settings.framesToFinish
        )

        setFastCheckModelCpp(
            modelBuffer = cropFastModel!!.model,
            modelSize = cropFastModel!!.size,
            checkDetectorAddress = checkDetector
        )

        // Passes the margin ratio to native code even when it is zero; processFrameWithAutoCapture
        // decides separately whether to force the inside check.
        setInsideCheckerCpp(
            autoCaptureMarginRatio = settings.autoCaptureMarginRatio,
            checkDetectorAddress = checkDetector
        )

        if (settings.isFraudDetectionOn) {
            // Shares the loader and the native detector address, so its results come from the same
            // native object.
            fraudDetector = FraudDetector(
                secretKey = settings.secretKey,
                modelLoader = loader,
                checkDetectorAddress = checkDetector,
                exportLogs = exportLogs,
                logger = logger
            )
        }

        // Starts in back mode so that this switch reaches the native detector
        scanFront()
    }

    /**
     * The early return keeps setCheckFrontCpp from running twice for the same mode.
     */
    override fun scanFront() {
        if (scanMode == ScanMode.Front) return
        scanMode = ScanMode.Front
        setCheckFrontCpp(checkDetector)
    }

    override fun scanBack() {
        if (scanMode == ScanMode.Back) return
        scanMode = ScanMode.Back
        setCheckBackCpp(checkDetector)
    }

    /**
     * The width and height parameters shadow the properties of the same names, so the frame's own
     * size is sent, not the stored one.
     */
    override fun processFrame(matBuffer: ByteBuffer, width: Int, height: Int): Int {
        return processFrameCheckDetectorCpp(matBuffer, width, height, orientation, checkDetector)
    }

    override fun processFrameWithAutoCapture(matBuffer: ByteBuffer, width: Int, height: Int): Int {
        // A ratio such as 0.05 gives forceInside true; a ratio of 0 or below gives false.
        val forceInside = settings.autoCaptureMarginRatio > 0
        return processFrameCheckAutoCaptureCpp(matBuffer, width, height, orientation, forceInside, checkDetector)
    }

    /**
     * The native call writes the result into mat through its native address, using the stored
     * width and height rather than the mat's own size.
     */
    override fun getRect(mat: Mat) {
        getCheckRectCpp(mat.nativeObjAddr, width, height, orientation, checkDetector)
    }

    override fun getAutoCaptureProgress(): Float {
        return getCheckAutoCaptureProgress(checkDetector)
    }

    override fun cropImage(
        inputMat: Mat,
        outMat1: Mat,
        outMat2: Mat,
        outMat3: Mat,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray
    ): Int {
        // isDocumentDetected is always sent as true here, whatever the frame calls returned.
        return cropCheckImageCpp(
            matAddress = inputMat.nativeObjAddr,
            outMat1Address = outMat1.nativeObjAddr,
            outMat2Address = outMat2.nativeObjAddr,
            outMat3Address = outMat3.nativeObjAddr,
            outputProbabilities = outputProbabilities,
            outputRotationProbabilities = outputRotationProbabilities,
            autoCaptureOn = settings.autoCaptureIsOn,
            isDocumentDetected = true,
            deviceOrientation = orientation,
            checkDetectorAddress = checkDetector
        )
    }

    override fun getDetectedObjects(): Array<Array<ObjectResult>> {
        // Returns an empty array when fraud detection is off, because fraudDetector stays null.
        return fraudDetector?.detectedObjects ?: emptyArray()
    }

    override fun getLCDProbabilities(): Pair<Array<Float>, Array<Float>> {
        // When fraud detection is off, both arrays in the pair are empty.
        return fraudDetector?.lcdProbabilities ?: Pair(emptyArray(), emptyArray())
    }

    override fun close() {
        if (checkDetector > 0) {
            deleteCheckDetectorCpp(checkDetector)
        }
        // Zeroing the address keeps a second close from deleting the native detector again.
        checkDetector = 0
        cropModel = null
        cropFastModel = null
    }

    /**
     * Returns the native address that init stores in checkDetector.
     */
    private external fun initCheckDetectorCpp(
        buffer: ByteBuffer,
        modelSize: Long,
        gpuEnabled: Boolean,
        framesToFinish: Int
    ): Long

    private external fun setFastCheckModelCpp(
        modelBuffer: ByteBuffer,
        modelSize: Long,
        checkDetectorAddress: Long
    )

    private external fun setCheckFrontCpp(
        checkDetectorAddress: Long
    )

    private external fun setCheckBackCpp(
        checkDetectorAddress: Long
    )

    private external fun setInsideCheckerCpp(
        autoCaptureMarginRatio: Double,
        checkDetectorAddress: Long
    )

    private external fun processFrameCheckDetectorCpp(
        matBuffer: ByteBuffer,
        matWidth: Int,
        matHeight: Int,
        deviceOrientation: Int,
        checkDetectorAddress: Long
    ): Int

    private external fun processFrameCheckAutoCaptureCpp(
        matBuffer: ByteBuffer,
        matWidth: Int,
        matHeight: Int,
        deviceOrientation: Int,
        forceInside: Boolean,
        checkDetectorAddress: Long
    ): Int

    private external fun getCheckRectCpp(
        matAddress: Long,
        matWidth: Int,
        matHeight: Int,
        deviceOrientation: Int,
        checkDetectorAddress: Long
    )

    private external fun cropCheckImageCpp(
        matAddress: Long,
        outMat1Address: Long,
        outMat2Address: Long,
        outMat3Address: Long,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray,
        autoCaptureOn: Boolean,
        isDocumentDetected: Boolean,
        deviceOrientation: Int,
        checkDetectorAddress: Long
    ): Int

    private external fun getCheckAutoCaptureProgress(
        checkDetectorAddress: Long
    ): Float

    private external fun deleteCheckDetectorCpp(
        checkDetectorAddress: Long
    )

}
