package com.tortavik.lens.cpp.detectors.cards

import android.content.Context
import com.tortavik.lens.cpp.detectors.BaseDetectorCpp
import com.tortavik.lens.cpp.detectors.ImageHelper
import java.io.File
import kotlin.math.max
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject
import org.opencv.core.Mat
import org.opencv.imgcodecs.Imgcodecs

/**
 * Stands in for the maker's card reading, whose models are not here: reads what can be measured of a
 * card in a captured image: whether a card-shaped quadrilateral is there, its corners, size and
 * orientation. No text is read.
 */
object CardExtraction : BaseDetectorCpp() {
    /** An ID-1 card is 85.60 x 53.98 mm (1.586); perspective widens the accepted range. */
    private const val MIN_ASPECT = 1.3
    private const val MAX_ASPECT = 1.9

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

    /** The largest card-shaped quadrilateral in the grey [image], or null. */
    internal fun findCard(image: Mat): ImageHelper.Quadrilateral? = ImageHelper.findQuadrilateral(image, MIN_ASPECT, MAX_ASPECT)

    private fun round3(value: Double): Double = Math.round(value * 1000) / 1000.0
}
