package com.tortavik.lens.helpers

import com.tortavik.lens.helpers.models.DocumentUploadModel
import java.util.UUID

/**
 * Session helper to manage the session of the documents, this can hold the data needed to provide a one session flow
 * to send a document.
 * For that we need to have a predefined model to add all the documents
 */
object SessionHelper {

    /**
     * Null means no session. startNewSession leaves exactly one DocumentUploadModel in the list,
     * which the add and remove calls reach through first().
     */
    private var sessionDocuments: ArrayList<DocumentUploadModel>? = null
    fun getSessionDocuments(): ArrayList<DocumentUploadModel>? = sessionDocuments
    fun setSessionDocuments(documents: ArrayList<DocumentUploadModel>?) { sessionDocuments = documents }

    /**
     * Start a new session
     */
    fun startNewSession() {
        sessionDocuments = ArrayList<DocumentUploadModel>()
        // Dashes are removed, then the first 16 of the 32 hex characters are kept as the external
        // id.
        val externalId = UUID.randomUUID().toString()
            .replace("-", "")
            .substring(0, 16)
        sessionDocuments?.add(
            DocumentUploadModel(externalId)
        )
    }

    /**
     * Add a file to the session
     *
     * @param fileName file to add
     */
    fun addToSession(fileName: String) {
        // Without a session the name is dropped without error. first() throws
        // NoSuchElementException if the list has been emptied.
        sessionDocuments?.let { documents ->
            documents.first().let { documentUploadModel ->
                documentUploadModel.files.add(fileName)
            }
        }
    }

    /**
     * Remove a file from the session
     *
     * @param position position of the file to remove
     */
    fun removeFromSession(position: Int) {
        sessionDocuments?.let { documents ->
            documents.first().let { documentUploadModel ->
                documentUploadModel.files.let { origin ->
                    if (origin.size > position) {
                        origin.removeAt(position)
                    }
                }
            }
        }
    }

    /**
     * Drop the session
     */
    fun dropSession() {
        sessionDocuments = null
    }

    /**
     * Check whether a session is active
     *
     * @return true if a session exists
     */
    fun hasSession(): Boolean {
        return sessionDocuments != null
    }
}
