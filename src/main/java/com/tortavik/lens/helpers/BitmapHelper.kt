package com.tortavik.lens.helpers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException

object BitmapHelper {
    /** Decodes an image file; throws IOException when it cannot be read as an image. */
    @JvmStatic
    fun fileToBitmap(file: File): Bitmap {
        return BitmapFactory.decodeFile(file.absolutePath)
            ?: throw IOException("Cannot decode image " + file.absolutePath)
    }
}
