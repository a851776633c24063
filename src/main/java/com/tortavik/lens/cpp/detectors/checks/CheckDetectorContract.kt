package com.tortavik.lens.cpp.detectors.checks

import com.tortavik.lens.cpp.detectors.documents.ObjectResult
import java.io.Closeable
import java.nio.ByteBuffer
import org.opencv.core.Mat

/**
 * A check detector: finds a check in camera frames, reports its corners and auto-capture progress,
 * and crops it from a captured image. Close it to free the native detector.
 */
interface CheckDetectorContract : Closeable {
    /** Size of the view that getRect scales the corners to. */
    var height: Int
    var width: Int

    /** Device orientation in degrees, passed with every frame, rect and crop call. */
    var orientation: Int

    fun scanFront()
    fun scanBack()

    /** Returns 1 when the frame holds a check, else 0. */
    fun processFrame(matBuffer: ByteBuffer, width: Int, height: Int): Int

    /** Like processFrame, and counts the frame towards auto-capture. */
    fun processFrameWithAutoCapture(matBuffer: ByteBuffer, width: Int, height: Int): Int

    /** Writes the corners of the last detected check into mat. */
    fun getRect(mat: Mat)

    /** Auto-capture progress from 0 to 1. */
    fun getAutoCaptureProgress(): Float

    /** Crops the check from inputMat; returns 1 on success, else 0. */
    fun cropImage(
        inputMat: Mat,
        outMat1: Mat,
        outMat2: Mat,
        outMat3: Mat,
        outputProbabilities: FloatArray,
        outputRotationProbabilities: FloatArray
    ): Int

    fun getDetectedObjects(): Array<Array<ObjectResult>>

    fun getLCDProbabilities(): Pair<Array<Float>, Array<Float>>
}
