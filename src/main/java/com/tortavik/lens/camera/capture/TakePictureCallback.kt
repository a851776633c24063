/*
 * Handles the result of a still capture. On success it stops the device-angle listener, copies the
 * frame's bytes and size through the manager, closes the frame, logs the timing and hands the copy
 * to the processor. On failure it stops the listener, logs the error to both logs and resets the
 * capture screen.
 */
package com.tortavik.lens.camera.capture

import android.content.Context
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.LogHelper

/**
 * Receives the photo [CameraManager.takePhoto] asked for (on the main executor) and passes its
 * JPEG bytes to the image processor.
 */
class TakePictureCallback(
    private val captureFragment: CaptureFragment,
    private val manager: CameraManager,
    private val context: Context
) : ImageCapture.OnImageCapturedCallback() {

    companion object {
        private const val TAG = "TakePictureCallback"
    }

    override fun onCaptureSuccess(image: ImageProxy) {
        manager.deviceAngleHelper?.stopListening()
        val bytes: ByteArray
        val width: Int
        val height: Int
        // Reading happens inside try so the frame is closed even when copying throws; the proxy
        // must not be read after close.
        try {
            bytes = manager.getPlaneBytes(image)
            width = image.width
            height = image.height
        } finally {
            image.close()
        }
        manager.logProcessingTime()
        // Only the copied bytes and saved size are used here, so the frame is already released.
        manager.dispatchFrameToProcessor(bytes, width, height)
    }

    override fun onError(exception: ImageCaptureException) {
        manager.deviceAngleHelper?.stopListening()
        LogHelper.e(TAG, "Taking a photo failed: ${exception.message}", exception)
        ExportLogsHelper.appendLog("Taking a photo failed: ${exception.message}", context)
        // Clears takingPhoto and puts the live preview back.
        captureFragment.resetCaptureState()
    }
}
