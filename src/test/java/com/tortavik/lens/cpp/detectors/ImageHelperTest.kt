package com.tortavik.lens.cpp.detectors

import android.graphics.Bitmap
import com.tortavik.lens.helpers.FilesHelper
import java.io.File
import kotlin.math.sin
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Saves a 600 x 800 grey image, given per pixel, as the SDK saves its images: JPEG, by name. */
    private fun save(name: String, grey: (x: Int, y: Int) -> Int): File {
        val pixels = IntArray(W * H) { i ->
            val g = grey(i % W, i / W)
            (0xFF shl 24) or (g shl 16) or (g shl 8) or g
        }
        val file = FilesHelper.getFileByName(context, name)
        file.outputStream().use {
            Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        return file
    }

    /** Black letter-like strokes (a stem and a bar, 3 px thick) in lines on white paper. */
    private fun isInk(x: Int, y: Int): Boolean {
        val lx = (x - 30) % 18
        val ly = (y - 40) % 36
        if (x < 30 || y < 40 || y > 760 || lx >= 12 || ly >= 20) return false
        val bar = ((x - 30) / 18 % 3) * 8
        return lx < 3 || ly in bar until bar + 3
    }

    @Test
    fun sharpContrastyReceiptIsOcrOk() {
        assertTrue(ImageHelper.estimateOcrOkFromFile(save("sharp.jpg") { x, y -> if (isInk(x, y)) 0 else 255 }))
    }

    @Test
    fun blurredLowContrastOrMissingImageIsNotOcrOk() {
        // Strong contrast but only soft transitions: too blurred.
        val blurred = save("blurred.jpg") { x, _ -> (128 + 110 * sin(x / 40.0)).toInt() }
        assertFalse("blurred", ImageHelper.estimateOcrOkFromFile(blurred))
        // Sharp strokes but ink and paper almost alike.
        val faint = save("faint.jpg") { x, y -> if (isInk(x, y)) 200 else 230 }
        assertFalse("faint", ImageHelper.estimateOcrOkFromFile(faint))
        assertFalse("missing", ImageHelper.estimateOcrOkFromFile(FilesHelper.getFileByName(context, "none.jpg")))
    }

    private companion object {
        const val W = 600
        const val H = 800
    }
}
