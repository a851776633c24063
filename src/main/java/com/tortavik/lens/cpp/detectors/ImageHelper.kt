package com.tortavik.lens.cpp.detectors

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

/**
 * Image checks that need no detector model. The OpenCV ones need OpenCV loaded, as a
 * [BaseDetectorCpp] does.
 */
object ImageHelper {
    /** Images are measured with their longer side brought down to at most this many pixels. */
    private const val MAX_ANALYSED_SIDE = 1024

    private const val MIN_AREA_RATIO = 0.10
    private const val MAX_AREA_RATIO = 0.95

    /** Mean grey inside a document minus mean grey outside it (either way), below which it is only a part of the light. */
    private const val MIN_DOCUMENT_CONTRAST = 30.0

    /** Grey level from which a pixel is blown out, and the share of such pixels that is glare. */
    private const val BLOWN_OUT_GREY = 250.0
    private const val MAX_BLOWN_OUT_SHARE = 0.05

    /**
     * A quadrilateral found in an image: its corners (top-left, top-right, bottom-right,
     * bottom-left, in image pixels), its longest top/bottom and left/right edges and its share of
     * the image area.
     */
    class Quadrilateral(val corners: List<Point>, val width: Double, val height: Double, val areaRatio: Double)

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

    /**
     * The largest convex quadrilateral, with a long/short side ratio from [minAspect] to
     * [maxAspect], among the outlines of the bright regions, the dark regions and the edges of the
     * grey [image] that stand out from the rest of it; null when there is none.
     */
    fun findQuadrilateral(image: Mat, minAspect: Double = 1.0, maxAspect: Double = Double.MAX_VALUE): Quadrilateral? {
        val longSide = max(image.cols(), image.rows())
        val scale = if (longSide > MAX_ANALYSED_SIDE) MAX_ANALYSED_SIDE.toDouble() / longSide else 1.0
        val work = Mat()
        if (scale < 1.0) {
            Imgproc.resize(image, work, Size(), scale, scale, Imgproc.INTER_AREA)
        } else {
            image.copyTo(work)
        }
        Imgproc.GaussianBlur(work, work, Size(5.0, 5.0), 0.0)

        val masks = mutableListOf<Mat>()
        val bright = Mat()
        Imgproc.threshold(work, bright, 0.0, 255.0, Imgproc.THRESH_BINARY or Imgproc.THRESH_OTSU)
        masks += bright
        val dark = Mat()
        Core.bitwise_not(bright, dark)
        masks += dark
        val edges = Mat()
        Imgproc.Canny(work, edges, 50.0, 150.0)
        Imgproc.dilate(edges, edges, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(3.0, 3.0)))
        masks += edges

        val imageArea = work.cols().toDouble() * work.rows()
        var best: Quadrilateral? = null
        var bestArea = 0.0
        for (mask in masks) {
            val contours = mutableListOf<MatOfPoint>()
            Imgproc.findContours(mask, contours, Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE)
            for (contour in contours) {
                if (Imgproc.contourArea(contour) < MIN_AREA_RATIO * imageArea) continue
                val quad = approximateQuad(contour) ?: continue
                val area = Imgproc.contourArea(quad)
                if (area > MAX_AREA_RATIO * imageArea || area <= bestArea) continue
                val corners = orderCorners(quad.toList().map { Point(it.x / scale, it.y / scale) })
                val width = max(distance(corners[0], corners[1]), distance(corners[3], corners[2]))
                val height = max(distance(corners[0], corners[3]), distance(corners[1], corners[2]))
                if (width < 1 || height < 1) continue
                val aspect = max(width, height) / min(width, height)
                if (aspect < minAspect || aspect > maxAspect || !standsOut(work, quad)) continue
                bestArea = area
                best = Quadrilateral(corners, width, height, area / imageArea)
            }
            mask.release()
        }
        work.release()
        return best
    }

    /** The part of [image] inside [quad], straightened to a rectangle of its width and height. */
    fun cropQuadrilateral(image: Mat, quad: Quadrilateral): Mat {
        val width = Math.round(quad.width).toDouble()
        val height = Math.round(quad.height).toDouble()
        val target = MatOfPoint2f(Point(0.0, 0.0), Point(width, 0.0), Point(width, height), Point(0.0, height))
        val transform = Imgproc.getPerspectiveTransform(MatOfPoint2f(*quad.corners.toTypedArray()), target)
        val cropped = Mat()
        Imgproc.warpPerspective(image, cropped, transform, Size(width, height))
        return cropped
    }

    /**
     * Whether [image] (BGR or grey) shows glare: blown-out highlights, lightly smoothed, over more
     * than a twentieth of it.
     */
    fun hasGlare(image: Mat): Boolean {
        val gray = Mat()
        if (image.channels() == 3) Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGR2GRAY) else image.copyTo(gray)
        Imgproc.GaussianBlur(gray, gray, Size(5.0, 5.0), 0.0)
        Imgproc.threshold(gray, gray, BLOWN_OUT_GREY - 1, 255.0, Imgproc.THRESH_BINARY)
        val share = Core.countNonZero(gray).toDouble() / gray.total()
        gray.release()
        return share > MAX_BLOWN_OUT_SHARE
    }

    /** Whether the mean grey inside [quad] differs from the mean grey of the rest of [image] by [MIN_DOCUMENT_CONTRAST]. */
    private fun standsOut(image: Mat, quad: MatOfPoint): Boolean {
        val inside = Mat.zeros(image.size(), CvType.CV_8UC1)
        Imgproc.fillConvexPoly(inside, quad, Scalar(255.0))
        val outside = Mat()
        Core.bitwise_not(inside, outside)
        val contrast = abs(Core.mean(image, inside).`val`[0] - Core.mean(image, outside).`val`[0])
        inside.release()
        outside.release()
        return contrast >= MIN_DOCUMENT_CONTRAST
    }

    private fun approximateQuad(contour: MatOfPoint): MatOfPoint? {
        val curve = MatOfPoint2f(*contour.toArray())
        val perimeter = Imgproc.arcLength(curve, true)
        for (epsilon in listOf(0.02, 0.04)) {
            val approx = MatOfPoint2f()
            Imgproc.approxPolyDP(curve, approx, epsilon * perimeter, true)
            if (approx.total() == 4L) {
                val quad = MatOfPoint(*approx.toArray().map { Point(it.x, it.y) }.toTypedArray())
                return if (Imgproc.isContourConvex(quad)) quad else null
            }
        }
        return null
    }

    /** Top-left, top-right, bottom-right, bottom-left: clockwise from the point nearest the origin. */
    private fun orderCorners(points: List<Point>): List<Point> {
        val cx = points.sumOf { it.x } / points.size
        val cy = points.sumOf { it.y } / points.size
        val clockwise = points.sortedBy { atan2(it.y - cy, it.x - cx) }
        val first = clockwise.indices.minBy { clockwise[it].x + clockwise[it].y }
        return List(clockwise.size) { clockwise[(first + it) % clockwise.size] }
    }

    private fun distance(a: Point, b: Point): Double = hypot(a.x - b.x, a.y - b.y)
}
