package com.tortavik.lens.helpers

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Packs an upload's files into one zip.
 */
object ZipHelper {
    /**
     * Zips the named files (under the files directory, stored flat by name) into
     * getExternalFilesDir(null)/zipName, replacing an older zip. Throws when a file cannot be read
     * or the zip cannot be written.
     */
    fun zip(files: Array<String>, zipName: String, context: Context) {
        ZipOutputStream(FileOutputStream(File("${context.getExternalFilesDir(null)}/$zipName"))).use { zip ->
            for (name in files) {
                val file = FilesHelper.getFileByName(context, name)
                zip.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
    }
}
