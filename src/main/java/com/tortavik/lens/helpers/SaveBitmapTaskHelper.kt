package com.tortavik.lens.helpers

import android.content.Context
import android.graphics.Bitmap
import java.util.UUID

internal class SaveBitmapTaskHelper(context: Context,
                                    private var bitmap: Bitmap) {

    /**
     * Context of the application
     */
    private val context: Context

    /**
     * Final file name
     */
    private var fileName: String? = null

    /**
     * Name of the file that it will be saved
     */
    fun getFileName(): String? {
        return fileName
    }

    /**
     * Set the name of the file that it will be saved
     */
    fun setFileName(fileName: String?) {
        this.fileName = fileName
    }

    /**
     * Constructor
     *
     * @param context Application context
     * @param bitmap Bitmap to save
     */
    init {
        this.context = context
    }

    /**
     * Do in background process
     *
     * @return This is the final name of the file
     */
    fun doInBackground(): String {

        // A name set through setFileName is kept; a name is generated only when none was set.
        if(fileName == null) {
            // Prepare file name
            fileName = UUID.randomUUID().toString().substring(0, 16) + ".jpeg"
        }

        SaveMatTaskCommonCodeHelper.compressBitmapToSize(
            context = context,
            bitmap = bitmap,
            fileName = fileName)

        // Non-null here, since it was assigned above when missing.
        return fileName!!
    }
}
