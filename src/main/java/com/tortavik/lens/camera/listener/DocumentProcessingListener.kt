package com.tortavik.lens.camera.listener

/**
 * Implemented by the activity that hosts the confirm screen; it is told when the user saves the
 * captured session. Each host handles only the save flows it offers, so the PDF and dictate
 * variants do nothing unless overridden.
 */
interface DocumentProcessingListener {
    /** Saves (uploads) the current session as images. */
    fun onSaveDocument()

    /** Saves the current session as a PDF. */
    fun onSavePDFDocument() {}

    /** Finishes the dictated-document flow. */
    fun onSaveDictateDocument() {}
}
