/*
 * Checks BarcodeDetectorHolder.detect on pages of ZXing-drawn codes, written as PNG and read back
 * through BitmapHelper.fileToBitmap, as an image file is read for upload. Results arrive through
 * the callback and are also kept in the shared BarcodeResultHolder.detectedBarcodes. Because that
 * array outlives each test, clearHolder empties it both before and after every test.
 */
package com.tortavik.lens.extrahelpers.barcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.tortavik.lens.helpers.BitmapHelper
import com.tortavik.lens.helpers.FilesHelper
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BarcodeDetectorHolderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    @After
    fun clearHolder() {
        val holder = BarcodeResultHolder.detectedBarcodes
        // Removes entries one at a time, emptying the same shared array in place rather than
        // replacing it.
        while (holder.length() > 0) holder.remove(0)
    }

    /** White page with the given barcodes side by side, each drawn from ZXing's writer. */
    private fun page(vararg codes: Pair<BarcodeFormat, String>): Bitmap {
        val pixels = IntArray(PAGE_W * PAGE_H) { Color.WHITE }
        codes.forEachIndexed { i, (format, value) ->
            val matrix = MultiFormatWriter().encode(value, format, 360, if (format == BarcodeFormat.QR_CODE) 360 else 160)
            for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
                // Code i starts at x = 40 + 440 i, y = 60, so the 360-wide codes occupy x 40..399
                // and 480..839, inside the 900 x 500 page.
                if (matrix.get(x, y)) pixels[(60 + y) * PAGE_W + 40 + i * 440 + x] = Color.BLACK
            }
        }
        return Bitmap.createBitmap(pixels, PAGE_W, PAGE_H, Bitmap.Config.ARGB_8888)
    }

    /** As the upload service does: the image file read back by name, then detected. */
    private fun detectFromFile(name: String, page: Bitmap): JSONArray {
        FilesHelper.getFileByName(context, name).outputStream().use { page.compress(Bitmap.CompressFormat.PNG, 100, it) }
        var found: JSONArray? = null
        BarcodeDetectorHolder.detect(BitmapHelper.fileToBitmap(FilesHelper.getFileByName(context, name))) { found = it }
        // found!! requires detect to have called back before it returns; a later callback would
        // make this line throw.
        return found!!
    }

    @Test
    fun qrAndCode128ValuesComeBackAndAreKeptForTheUpload() {
        val found = detectFromFile(
            "barcodes.png",
            page(BarcodeFormat.QR_CODE to "https://example.com/r/42", BarcodeFormat.CODE_128 to "INV-2024-0815")
        )

        assertEquals(2, found.length())
        // Results are keyed by format, so the order in which the two codes are reported does not
        // matter.
        val read = (0 until found.length()).map { found.getJSONObject(it) }
            .associate { it.getString("format") to it.getString("value") }
        assertEquals(mapOf("QR_CODE" to "https://example.com/r/42", "CODE_128" to "INV-2024-0815"), read)
        assertEquals(found.toString(), BarcodeResultHolder.detectedBarcodes.toString())
    }

    /** The service waits for one callback per file, so a page without barcodes must call back too. */
    @Test
    fun pageWithoutBarcodesStillCallsBackEmpty() {
        // page() with no codes is all white, and the callback must still deliver an empty array,
        // or found!! fails.
        assertEquals(0, detectFromFile("blank.png", page()).length())
        assertEquals(0, BarcodeResultHolder.detectedBarcodes.length())
    }

    private companion object {
        const val PAGE_W = 900
        const val PAGE_H = 500
    }
}
