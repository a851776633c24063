package com.tortavik.lens.cpp.detectors.cards

import android.content.Context
import com.tortavik.lens.cpp.detectors.BaseDetectorCpp
import java.io.File
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc

/**
 * Stands in for the maker's card reading, whose models are not here: reads what can be measured of a
 * card in a captured image: whether a card-shaped quadrilateral is there, its corners, size and
 * orientation. No text is read.
 */
object CardExtraction : BaseDetectorCpp() {
    /** Cards are searched with the image's longer side brought down to at most this many pixels. */
    private const val MAX_ANALYSED_SIDE = 1024

    private const val MIN_AREA_RATIO = 0.10
    private const val MAX_AREA_RATIO = 0.95

    /** An ID-1 card is 85.60 x 53.98 mm (1.586); perspective widens the accepted range. */
    private const val MIN_ASPECT = 1.3
    private const val MAX_ASPECT = 1.9

    private class Card(val corners: List<Point>, val width: Double, val height: Double, val areaRatio: Double)

    /**
     * Returns a JSON object as a string: `card_detected`, `image_width` and `image_height`, and for a
     * detected card `corners` ([x, y] pairs: top-left, top-right, bottom-right, bottom-left, in image
     * pixels), `card_width`, `card_height`, `aspect_ratio`, `orientation` ("landscape" or "portrait")
     * and `area_ratio` (card area / image area). [imagePath] is an absolute path, or a file name in
     * the app's files directory (where the SDK keeps its images by name).
     */
    fun getCardData(imagePath: String, context: Context): String {
        val file = File(imagePath).takeIf { it.isAbsolute } ?: File(context.filesDir, imagePath)
        val json = JSONObject()
        val image = Imgcodecs.imread(file.absolutePath, Imgcodecs.IMREAD_GRAYSCALE)
        if (image.empty()) {
            json.put("card_detected", false)
            return json.toString()
        }
        json.put("image_width", image.cols())
        json.put("image_height", image.rows())

        val card = findCard(image)
        image.release()
        json.put("card_detected", card != null)
        if (card != null) {
            val corners = JSONArray()
            card.corners.forEach { corners.put(JSONArray().put(Math.round(it.x)).put(Math.round(it.y))) }
            json.put("corners", corners)
            json.put("card_width", Math.round(card.width))
            json.put("card_height", Math.round(card.height))
            json.put("aspect_ratio", round3(max(card.width, card.height) / min(card.width, card.height)))
            json.put("orientation", if (card.width >= card.height) "landscape" else "portrait")
            json.put("area_ratio", round3(card.areaRatio))
        }
        return json.toString()
    }

    /**
     * The largest convex, card-shaped quadrilateral among the outlines of the bright regions, the dark
     * regions and the edges of the image.
     */
    private fun findCard(image: Mat): Card? {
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
        var best: Card? = null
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
                if (aspect < MIN_ASPECT || aspect > MAX_ASPECT) continue
                bestArea = area
                best = Card(corners, width, height, area / imageArea)
            }
            mask.release()
        }
        work.release()
        return best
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

    private fun round3(value: Double): Double = Math.round(value * 1000) / 1000.0
}
