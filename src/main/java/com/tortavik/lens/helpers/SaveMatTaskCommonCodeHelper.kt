package com.tortavik.lens.helpers

import android.content.Context
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Saves captured images as JPEG, keeping them within the size the settings allow.
 */
object SaveMatTaskCommonCodeHelper {
    private const val START_QUALITY = 100
    private const val QUALITY_STEP = 10
    private const val MIN_QUALITY = 10

    /**
     * Writes bitmap as fileName in the files directory, lowering the JPEG quality in steps of 10
     * until the file fits settings.originalImageMaxSizeInMB (no limit when that is null). At the
     * lowest quality the file is written even if it is still larger. Returns the file, or null
     * without a name.
     */
    @JvmStatic
    fun compressBitmapToSize(context: Context, bitmap: Bitmap, fileName: String?): File? {
        if (fileName == null) return null
        val maxBytes = TortavikLensHelper.settings.originalImageMaxSizeInMB?.let { (it * 1024 * 1024).toLong() }
        var quality = START_QUALITY
        var stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        while (maxBytes != null && stream.size() > maxBytes && quality > MIN_QUALITY) {
            quality -= QUALITY_STEP
            stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        }
        val file = FilesHelper.getFileByName(context, fileName)
        file.writeBytes(stream.toByteArray())
        return file
    }
}
