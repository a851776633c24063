/*
 * Drives CheckDetectorContractImpl as a capture screen would: setUp builds it with no-op log
 * adapters and auto-capture settings that need FRAMES frames, and tearDown closes it. frame()
 * produces a 640 x 480 luminance buffer, one byte per pixel, for processFrameWithAutoCapture.
 * Progress climbs by 1 / FRAMES for each frame holding a cheque and drops to 0 on a frame without
 * one. getRect then reads the corners found, in the turned coordinates given by the view size and
 * orientation set before the frames. photo() builds a separate BGR Mat for cropImage.
 */
package com.tortavik.lens.cpp.detectors.checks

import com.tortavik.lens.cpp.detectors.models.CheckDetectorSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.imgproc.Imgproc
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CheckDetectorContractImplTest {
    private lateinit var detector: CheckDetectorContractImpl

    /** Built as the capture screen builds it: log adapters, settings, the app's model assets. */
    @Before
    fun setUp() {
        // framesToFinish = FRAMES ties the progress arithmetic in the tests to the constant in the
        // companion object.
        detector = CheckDetectorContractImpl(
            RuntimeEnvironment.getApplication(),
            object : ExportLogs {
                override fun appendLog(msg: String) {}
            },
            object : Logger {
                override fun d(tag: String, msg: String) {}
                override fun e(tag: String, msg: String) {}
            },
            CheckDetectorSettings(
                secretKey = null,
                gpuEnabled = false,
                autoCaptureIsOn = true,
                framesToFinish = FRAMES,
                autoCaptureMarginRatio = 0.05,
                isFraudDetectionOn = false
            )
        )
    }

    @After
    fun tearDown() {
        detector.close()
    }

    /** A landscape Y plane, dark, with a bright cheque (440 x 200) at x 100..540, y 140..340. */
    private fun frame(withCheck: Boolean): ByteBuffer {
        val buffer = ByteBuffer.allocateDirect(FRAME_W * FRAME_H)
        for (y in 0 until FRAME_H) for (x in 0 until FRAME_W) {
            val inside = withCheck && x in 100 until 540 && y in 140 until 340
            // 210.toByte() is -46 as a signed Kotlin Byte, but the stored bits read back as the
            // unsigned luminance 210.
            buffer.put((if (inside) 210 else 25).toByte())
        }
        // put has advanced the position to the end; rewind sets it back to 0 so the detector reads
        // from the first pixel.
        buffer.rewind()
        return buffer
    }

    /** A portrait BGR photo (900 x 1200) holding an upright cheque 360 wide and 800 tall. */
    private fun photo(withCheck: Boolean): Mat {
        val mat = Mat(1200, 900, CvType.CV_8UC3, Scalar(30.0, 30.0, 30.0))
        // Both corners are inclusive and thickness -1 fills, giving 629 - 270 + 1 = 360 wide and
        // 999 - 200 + 1 = 800 tall.
        if (withCheck) Imgproc.rectangle(mat, Point(270.0, 200.0), Point(629.0, 999.0), Scalar(230.0, 230.0, 230.0), -1)
        return mat
    }

    private fun crop(input: Mat, out: Mat): Int =
        detector.cropImage(input, out, Mat(), Mat(), FloatArray(4), FloatArray(4))

    @Test
    fun autoCaptureCompletesThenCornersAndCropComeOut() {
        // As the capture screen does for a landscape frame under a portrait overlay.
        detector.width = 480
        detector.height = 640
        // A 90-degree turn maps the 640 x 480 frame onto the 480 x 640 view: frame y 140..340
        // becomes x 140..340 and frame x 100..540 becomes y 100..540. The cheque is centred in the
        // frame, so either turning direction gives the same box.
        detector.orientation = 90
        for (i in 1..FRAMES) {
            assertEquals(1, detector.processFrameWithAutoCapture(frame(true), FRAME_W, FRAME_H))
            assertEquals(i.toFloat() / FRAMES, detector.getAutoCaptureProgress(), 0.001f)
        }

        val rect = Mat()
        detector.getRect(rect)
        assertEquals(4, rect.rows())
        assertEquals(2, rect.cols())
        // Turned upright: the cheque stands at x 140..340, y 100..540; tl, tr, br, bl.
        val expected = listOf(140.0 to 100.0, 340.0 to 100.0, 340.0 to 540.0, 140.0 to 540.0)
        expected.forEachIndexed { i, (x, y) ->
            assertEquals("x of corner $i", x, rect.get(i, 0)[0], 4.0)
            assertEquals("y of corner $i", y, rect.get(i, 1)[0], 4.0)
        }

        val cropped = Mat()
        assertEquals(1, crop(photo(true), cropped))
        assertTrue("landscape crop ${cropped.cols()}x${cropped.rows()}", cropped.cols() > cropped.rows())
        // The expected ratio is 800 / 360 ≈ 2.22, meaning the upright cheque comes out lying on
        // its long side.
        assertEquals(800.0 / 360.0, cropped.cols().toDouble() / cropped.rows(), 0.15)
    }

    @Test
    fun frameWithoutCheckResetsProgressAndCropFindsNothing() {
        detector.processFrameWithAutoCapture(frame(true), FRAME_W, FRAME_H)
        assertTrue(detector.getAutoCaptureProgress() > 0f)

        // One frame without a cheque returns 0 and zeroes the progress instead of holding 1/3, and
        // it leaves no rectangle for getRect.
        assertEquals(0, detector.processFrameWithAutoCapture(frame(false), FRAME_W, FRAME_H))
        assertEquals(0f, detector.getAutoCaptureProgress(), 0f)
        val rect = Mat()
        detector.getRect(rect)
        assertTrue(rect.empty())
        assertEquals(0, crop(photo(false), Mat()))

        // Two more closes here and a third in tearDown mean repeated close calls must not throw.
        detector.close()
        detector.close()
    }

    private companion object {
        const val FRAMES = 3
        const val FRAME_W = 640
        const val FRAME_H = 480
    }
}
