package com.tortavik.lens.camera.capture

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

/**
 * Hands each analysis frame on as its Y (luminance) plane, width x height bytes with the row
 * padding removed, together with the frame size, then closes the frame so the next one can come.
 */
class LambdaAnalyzer(private val listener: (ByteArray, Int, Int) -> Unit) : ImageAnalysis.Analyzer {

    override fun analyze(image: ImageProxy) {
        try {
            listener(luminanceBytes(image), image.width, image.height)
        } finally {
            image.close()
        }
    }

    /** The Y plane of a YUV_420_888 frame; its pixel stride is always 1. */
    private fun luminanceBytes(image: ImageProxy): ByteArray {
        val width = image.width
        val height = image.height
        val plane = image.planes[0]
        val buffer = plane.buffer
        val rowStride = plane.rowStride
        val bytes = ByteArray(width * height)
        if (rowStride == width) {
            buffer.get(bytes, 0, bytes.size)
        } else {
            // Rows are padded to rowStride; only the first width bytes of each are pixels.
            for (row in 0 until height) {
                buffer.position(row * rowStride)
                buffer.get(bytes, row * width, width)
            }
        }
        return bytes
    }
}
