package com.tortavik.lens.helpers

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import java.io.File

/**
 * Reports the end of one storage upload (of file, under the key filePath) once, either to an
 * UploadDocumentListener or to a callback that gets the upload time in ms (0 on failure).
 */
class FileTransferListener private constructor(
    private val file: File,
    private val filePath: String,
    private val listener: UploadDocumentListener?,
    private val callback: ((Long, Boolean) -> Unit)?
) : TransferListener {
    constructor(file: File, filePath: String, listener: UploadDocumentListener) : this(file, filePath, listener, null)

    constructor(file: File, filePath: String, callback: (Long, Boolean) -> Unit) : this(file, filePath, null, callback)

    private val stopwatch = Stopwatch().apply { start() }
    private var finished = false

    override fun onStateChanged(id: Int, state: TransferState) {
        LogHelper.d(TAG, "$filePath: $state")
        when (state) {
            TransferState.COMPLETED -> finish(true, "")
            TransferState.FAILED -> finish(false, "$UPLOAD_FAILED $filePath")
            else -> {}
        }
    }

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        LogHelper.d(TAG, "$filePath: $bytesCurrent/$bytesTotal")
    }

    override fun onError(id: Int, ex: java.lang.Exception) {
        LogHelper.e(TAG, "$UPLOAD_FAILED $filePath", ex)
        finish(false, "" + ex.message)
    }

    /** A FAILED state usually follows onError; only the first end counts. */
    @Synchronized
    private fun finish(success: Boolean, error: String) {
        if (finished) return
        finished = true
        stopwatch.stop()
        if (success) listener?.onSuccessUploaded(file, filePath) else listener?.onErrorUploading(error)
        callback?.invoke(if (success) stopwatch.getElapsedTimeMillis() else 0, success)
    }

    private companion object {
        const val TAG = "FileTransferListener"
        const val UPLOAD_FAILED = "Upload failed:"
    }
}
