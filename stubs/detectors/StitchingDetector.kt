/*
 * Stand-in for the maker's stitching detector, whose native library is not part of these sources.
 * It stitches a long document from the preview frames taken while the camera moves down it, with
 * plain OpenCV: the bottom quarter of the last frame is found again in the new frame (normalised
 * cross-correlation), and the rows of the new frame below it are the new part, added below the
 * stitched image. A frame in which that strip is not found does not join and is reported as an
 * error. The settings steer the maker's models and are not used here.
 */
package com.tortavik.lens.cpp.detectors.stitching

import com.tortavik.lens.cpp.detectors.BaseDetectorCpp
import com.tortavik.lens.cpp.detectors.models.StitchingDetectorSettings
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

class StitchingDetector(
    @Suppress("UNUSED_PARAMETER") settings: StitchingDetectorSettings,
    private val listener: Listener
) : BaseDetectorCpp() {

    /**
     * Receives the stitching results.
     */
    interface Listener {
        /** Corners of the stitched document, in a preview of the given width and height. */
        fun onCornersDetected(corners: Mat, width: Int, height: Int)

        fun onError(message: String)

        /** The stitched image so far. */
        fun onUpdatePreview(preview: Mat)
    }

    /** The document stitched so far, grey. */
    val stitchedImage = Mat()

    /** The frames joined so far, the first one included. */
    var joinedFrames = 0
        private set

    private val lastFrame = Mat()
    private var previewWidth = 0

    /** Starts the stitch with its first grey frame, for a preview [previewWidth] pixels wide. */
    fun start(frame: Mat, previewWidth: Int) {
        this.previewWidth = previewWidth
        frame.copyTo(stitchedImage)
        frame.copyTo(lastFrame)
        joinedFrames = 1
        report()
    }

    /** Adds the part of a grey frame that lies below what the last frame showed. */
    fun addFrame(frame: Mat) {
        val strip = lastFrame.rowRange(lastFrame.rows() * 3 / 4, lastFrame.rows())
        val match = Mat()
        if (frame.size() == lastFrame.size()) {
            Imgproc.matchTemplate(frame, strip, match, Imgproc.TM_CCOEFF_NORMED)
        }
        val best = if (match.empty()) null else Core.minMaxLoc(match)
        match.release()
        if (best == null || best.maxVal.isNaN() || best.maxVal < MIN_MATCH) {
            listener.onError("The frame does not join the stitched document")
            return
        }
        val newRows = best.maxLoc.y.toInt() + strip.rows()
        frame.copyTo(lastFrame)
        // A frame that shows nothing new leaves the stitched image, and what was reported, as it is.
        if (newRows < frame.rows()) {
            Core.vconcat(listOf(stitchedImage, frame.rowRange(newRows, frame.rows())), stitchedImage)
            joinedFrames++
            report()
        }
    }

    /** Hands on the stitched image and its outline in the preview, where it is shown full width. */
    private fun report() {
        listener.onUpdatePreview(stitchedImage)
        val width = if (previewWidth > 0) previewWidth else stitchedImage.cols()
        val height = Math.round(stitchedImage.rows().toDouble() * width / stitchedImage.cols()).toInt()
        val w = width.toDouble()
        val h = height.toDouble()
        val corners = Mat(4, 2, CvType.CV_32F)
        corners.put(0, 0, 0.0, 0.0, w, 0.0, w, h, 0.0, h)
        listener.onCornersDetected(corners, width, height)
        corners.release()
    }

    private companion object {
        /** Correlation from which the strip counts as found. */
        const val MIN_MATCH = 0.8
    }
}
