/*
 * Stores one upload as flat strings for a database row: the document data as JSON text and the
 * file names joined with ':' into one string. create builds an entity from a ProcessData, and
 * getData parses the JSON back into a DocumentInformation.
 */
package com.tortavik.lens.helpers.database

import com.tortavik.lens.helpers.models.DocumentInformation

class DatabaseUploadEntity {

    var uploadId = ""
    var dataString: String? = DocumentInformation.toJsonString(getData())
    var fileName: String? = null

    // File names delimited by ':'
    var filesList: String? = null

    constructor()

    constructor(uploadId: String, fileName: String, data: DocumentInformation, filesList: String) {
        this.uploadId = uploadId
        this.fileName = fileName
        dataString = DocumentInformation.toJsonString(data)
        this.filesList = filesList
    }

    fun getData(): DocumentInformation {
        return DocumentInformation.fromJson(dataString)
    }

    companion object {
        fun create(processData: ProcessData): DatabaseUploadEntity? {
            val delimitedFileNames = StringBuilder()
            // Each name is followed by ':', so ["a.jpg", "b.jpg"] becomes "a.jpg:b.jpg:" before
            // the trim below.
            for (fileName in processData.files.orEmpty()) {
                delimitedFileNames.append(fileName).append(":")
            }
            // Drops the trailing ':' to give "a.jpg:b.jpg"; with no files the builder stays empty
            // and the list is "".
            if (delimitedFileNames.isNotEmpty()) {
                delimitedFileNames.setLength(delimitedFileNames.length - 1)
            }
            val fileName = processData.fileName
            // Returns null unless the process has both a file name and data.
            if (fileName != null) {
                val data = processData.data
                if (data != null) {
                    return DatabaseUploadEntity(
                        processData.uploadId,
                        fileName,
                        data,
                        delimitedFileNames.toString())
                }
            }
            return null
        }
    }
}
