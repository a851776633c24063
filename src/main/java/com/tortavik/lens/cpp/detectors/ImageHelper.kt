package com.tortavik.lens.cpp.detectors

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import kotlin.math.sqrt

/**
 * Image checks that need no detector model.
 */
object ImageHelper {
    /** Images are measured with their longer side brought down to at most this many pixels. */
    private const val MAX_ANALYSED_SIDE = 1024

    /** Minimum variance of the grey-level Laplacian: below it the text is too blurred to read. */
    private const val MIN_SHARPNESS = 100.0

    /** Minimum standard deviation of the grey levels: below it text and paper are too alike. */
    private const val MIN_CONTRAST = 20.0

    /**
     * Estimates whether OCR can read the image in [file]: it must decode, be sharp enough (variance
     * of the 4-neighbour Laplacian of its grey levels) and have enough contrast (standard deviation
     * of its grey levels). An image that cannot be decoded is not OCR-ready.
     */
    fun estimateOcrOkFromFile(file: File): Boolean {
        val bitmap = decodeScaled(file) ?: return false
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        bitmap.recycle()
        if (width < 3 || height < 3) return false

        val gray = DoubleArray(pixels.size) { i ->
            val color = pixels[i]
            val r = (color shr 16) and 0xFF
            val g = (color shr 8) and 0xFF
            val b = color and 0xFF
            0.299 * r + 0.587 * g + 0.114 * b
        }
        return laplacianVariance(gray, width, height) >= MIN_SHARPNESS &&
            standardDeviation(gray) >= MIN_CONTRAST
    }

    private fun decodeScaled(file: File): Bitmap? {
        if (!file.isFile) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        val longSide = maxOf(bounds.outWidth, bounds.outHeight)
        if (longSide <= 0) return null
        var sampleSize = 1
        while (longSide / sampleSize > MAX_ANALYSED_SIDE) sampleSize *= 2
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return BitmapFactory.decodeFile(file.absolutePath, options)
    }

    private fun laplacianVariance(gray: DoubleArray, width: Int, height: Int): Double {
        var sum = 0.0
        var sumOfSquares = 0.0
        var count = 0
        for (y in 1 until height - 1) {
            for (x in 1 until width - 1) {
                val i = y * width + x
                val laplacian = gray[i - width] + gray[i + width] + gray[i - 1] + gray[i + 1] - 4 * gray[i]
                sum += laplacian
                sumOfSquares += laplacian * laplacian
                count++
            }
        }
        val mean = sum / count
        return sumOfSquares / count - mean * mean
    }

    private fun standardDeviation(values: DoubleArray): Double {
        val mean = values.average()
        var sumOfSquares = 0.0
        for (value in values) sumOfSquares += (value - mean) * (value - mean)
        return sqrt(sumOfSquares / values.size)
    }
}
