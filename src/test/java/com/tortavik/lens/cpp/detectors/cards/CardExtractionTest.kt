/*
 * Checks CardExtraction.getCardData by saving synthetic JPEG photos into the app's files directory
 * and parsing the JSON string it returns. savePhoto draws an 800 x 600 dark frame, optionally with
 * a bright card-shaped block, and hands back only the file name, which getCardData resolves
 * through the context. The first test checks size, ratio, orientation, card size and the four
 * corners within pixel tolerances. The second expects card_detected false both for a blank photo
 * and for a name that was never written.
 */
package com.tortavik.lens.cpp.detectors.cards

import android.graphics.Bitmap
import android.graphics.Color
import com.tortavik.lens.helpers.FilesHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CardExtractionTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A dark photo, optionally with a bright ID-1 card (476 x 300, 1.586) at x 162..638, y 150..450. */
    private fun savePhoto(name: String, withCard: Boolean): String {
        val pixels = IntArray(800 * 600) { i ->
            val x = i % 800
            val y = i / 800
            // Indexing is row-major, i = y * 800 + x. The block spans 638 - 162 = 476 by 450 - 150
            // = 300 pixels, so its ratio is 476 / 300 ≈ 1.587, the value asserted below.
            if (withCard && x in 162 until 638 && y in 150 until 450) Color.rgb(225, 225, 215) else Color.rgb(35, 35, 40)
        }
        val bitmap = Bitmap.createBitmap(pixels, 800, 600, Bitmap.Config.ARGB_8888)
        FilesHelper.getFileByName(context, name).outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        return name
    }

    /** The service passes the first image's file name, which resolves in the files directory. */
    @Test
    fun cardShapedRectangleGivesCardData() {
        val data = JSONObject(CardExtraction.getCardData(savePhoto("card.jpg", true), context))

        assertTrue(data.getBoolean("card_detected"))
        assertEquals(800, data.getInt("image_width"))
        assertEquals(600, data.getInt("image_height"))
        assertEquals(1.586, data.getDouble("aspect_ratio"), 0.03)
        assertEquals("landscape", data.getString("orientation"))
        assertEquals(476.0, data.getDouble("card_width"), 5.0)
        assertEquals(300.0, data.getDouble("card_height"), 5.0)
        // Corners are expected clockwise from top-left. The right and bottom values are the
        // exclusive bounds 638 and 450, which fall within the 4 px tolerance.
        val expected = listOf(162 to 150, 638 to 150, 638 to 450, 162 to 450)
        val corners = data.getJSONArray("corners")
        expected.forEachIndexed { i, (x, y) ->
            assertEquals("x of corner $i", x.toDouble(), corners.getJSONArray(i).getDouble(0), 4.0)
            assertEquals("y of corner $i", y.toDouble(), corners.getJSONArray(i).getDouble(1), 4.0)
        }
    }

    @Test
    fun blankOrMissingImageHasNoCard() {
        assertFalse(JSONObject(CardExtraction.getCardData(savePhoto("blank.jpg", false), context)).getBoolean("card_detected"))
        // missing.jpg is never saved, so the call must still return parseable JSON rather than
        // throw.
        assertFalse(JSONObject(CardExtraction.getCardData("missing.jpg", context)).getBoolean("card_detected"))
    }
}
