package com.tortavik.lens.cpp.detectors.stitching

import org.opencv.core.Mat

/**
 * The stitching detector (long documents captured in several frames). Only its listener contract is
 * used in these sources.
 */
class StitchingDetector {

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
}
