package com.tortavik.lens.cpp.detectors

/**
 * Base of the detectors backed by the native detector library. Loading the class loads OpenCV's Java
 * binding (needed before any org.opencv.core.Mat is made) and then the detector library, once per
 * process.
 */
open class BaseDetectorCpp {

    companion object {
        private const val OPENCV_LIBRARY = "opencv_java460"
        private const val DETECTORS_LIBRARY = "tortavik_lens_detectors"

        private var librariesLoaded = false

        init {
            loadLibraries()
        }

        @Synchronized
        private fun loadLibraries() {
            if (librariesLoaded) return
            System.loadLibrary(OPENCV_LIBRARY)
            System.loadLibrary(DETECTORS_LIBRARY)
            librariesLoaded = true
        }
    }
}
