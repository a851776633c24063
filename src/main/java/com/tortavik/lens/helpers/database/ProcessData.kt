/*
 * Holds the in-memory state of one upload: its id, file name, document data, file list, progress
 * and status flags. create rebuilds this state from a stored DatabaseUploadEntity.
 */
package com.tortavik.lens.helpers.database

import com.tortavik.lens.helpers.models.DocumentInformation

class ProcessData(val uploadId: String) {

    var fileName: String? = null
    var files: List<String>? = null
    var data: DocumentInformation? = null
    var progress = 0f
    var isFailed = false
    var isStarted = false
    var receiptId = 0

    fun setData(data: DocumentInformation, files: List<String>) {
        this.data = data
        this.files = files
    }

    companion object {
        fun create(item: DatabaseUploadEntity): ProcessData {
            val processData = ProcessData(item.uploadId)
            // A restored upload starts with both isStarted and isFailed set to true.
            processData.isFailed = true
            processData.isStarted = true
            processData.fileName = item.fileName
            // Splits the ':' list and removes trailing empty entries, so "a:b" gives [a, b] and ""
            // gives an empty list.
            val filesList = item.filesList?.split(":")?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            val files = ArrayList<String>()
            if (filesList != null) {
                for (file in filesList) {
                    files.add(file)
                }
            }
            processData.setData(item.getData(), files)
            return processData
        }
    }
}
