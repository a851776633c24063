/*
 * Stand-in for the maker's document detector, whose native library and models are not part of these
 * sources. Like the check detector's stand-in (stubs/native) it uses plain OpenCV and no model: the
 * document is the largest convex quadrilateral in the image that stands out from the rest of it
 * (ImageHelper.findQuadrilateral, with any side ratio, or the finder it is given), and the frames in a row that hold one count towards
 * auto-capture up to settings.framesToFinish. The other settings steer the maker's models and are
 * not used here.
 */
package com.tortavik.lens.cpp.detectors.documents

import com.tortavik.lens.cpp.detectors.BaseDetectorCpp
import com.tortavik.lens.cpp.detectors.ImageHelper
import com.tortavik.lens.cpp.detectors.models.DocumentDetectorSettings
import kotlin.math.max
import kotlin.math.min
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

class DocumentDetector(
    private val settings: DocumentDetectorSettings,
    private val find: (Mat) -> ImageHelper.Quadrilateral? = { ImageHelper.findQuadrilateral(it) }
) : BaseDetectorCpp() {

    private var framesInARow = 0

    /** Auto-capture progress from 0 to 1. */
    val autoCaptureProgress: Float
        get() = min(1f, framesInARow.toFloat() / max(1, settings.framesToFinish))

    /** The document in a grey preview frame, or null; counts the frame towards auto-capture. */
    fun processFrame(gray: Mat): ImageHelper.Quadrilateral? =
        find(gray).also { framesInARow = if (it != null) framesInARow + 1 else 0 }

    /**
     * The document in a BGR photo, cropped out of it; null when there is none. A capture ends the
     * auto-capture run.
     */
    fun cropImage(image: Mat): Mat? {
        framesInARow = 0
        val gray = Mat()
        Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGR2GRAY)
        val quad = find(gray)
        gray.release()
        return quad?.let { ImageHelper.cropQuadrilateral(image, it) }
    }
}
