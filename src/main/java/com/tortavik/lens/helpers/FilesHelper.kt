package com.tortavik.lens.helpers

import android.content.Context
import java.io.File

/**
 * The SDK keeps its images and packages by name in the app's files directory.
 */
object FilesHelper {
    /** The file with this name under context.filesDir; it may not exist yet. */
    @JvmStatic
    fun getFileByName(context: Context, fileName: String): File = File(context.filesDir, fileName)
}
