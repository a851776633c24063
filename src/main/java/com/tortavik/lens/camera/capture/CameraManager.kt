/*
 * Runs the CameraX side of a document-capture screen. It binds the preview, frame-analysis and
 * still-capture use cases, keeps focus, zoom and torch in step with the bound camera, and hands
 * image bytes to the fragment's image processor. Startup goes from startCamera to a one-off worker
 * thread that waits for the camera provider, then back to the main thread, where
 * bindCameraUseCases builds and binds the three use cases. Analysis frames go through
 * processPreviewFrame and routeFrameByDocumentType to a send*Frame method. Captured photos go
 * through dispatchFrameToProcessor to a send*Photo method. Both paths end in
 * sendImageProcessorMessage with a message code and a Frame, and the takingPhoto and
 * imageProcessorBusy flags drop live frames while a photo or a processing run is in progress.
 */
package com.tortavik.lens.camera.capture

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.helpers.DeviceAngleHelper
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.EmulatorHelper
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.Frame
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.ScreenHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.format
import com.tortavik.lens.helpers.models.EventDurationTracker
import com.tortavik.lens.helpers.models.TimedEvent
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Manages CameraX lifecycle for [CaptureFragment]: preview binding,
 * frame analysis dispatch to the image processor, manual/auto focus,
 * zoom, torch, and photo capture.
 */
class CameraManager(private val captureFragment: CaptureFragment) {

    /**
     * These helpers take the manager as an explicit argument; startCamera, the bind step and
     * bindTouchToFocus reach the camera through them.
     */
    companion object {
        private fun startCameraOnExecutor(
            manager: CameraManager,
            cameraSelector: CameraSelector
        ) {
            // Each start gets a fresh single-thread executor, because obtainProviderAndBind blocks
            // on the provider future and must stay off the main thread.
            Executors.newSingleThreadExecutor().apply {
                execute { obtainProviderAndBind(manager, cameraSelector) }
                // The thread ends once the task has run, so restarts leave no idle threads behind.
                shutdown()
            }
        }

        /**
         * Runs on the worker thread created by startCameraOnExecutor.
         */
        private fun obtainProviderAndBind(
            manager: CameraManager,
            cameraSelector: CameraSelector
        ) {
            // requireContext throws IllegalStateException if the fragment is no longer attached by
            // the time this worker runs.
            val context = manager.captureFragment.requireContext()
            // get() blocks this worker until the process-wide provider is ready, and throws on
            // this thread if the future fails.
            val cameraProvider = ProcessCameraProvider.getInstance(context).get()
            // CameraX binding must happen on the main thread, so the bind is posted back to the
            // main looper instead of running here.
            Handler(Looper.getMainLooper()).post {
                bindProviderOnMain(manager, cameraProvider, cameraSelector)
            }
        }

        private fun bindProviderOnMain(
            manager: CameraManager,
            cameraProvider: ProcessCameraProvider,
            cameraSelector: CameraSelector
        ) {
            manager.bindCameraUseCases(cameraProvider, cameraSelector)
        }

        private fun onPreviewTouch(
            captureFragment: CaptureFragment,
            manager: CameraManager,
            view: View,
            motionEvent: MotionEvent
        ): Boolean {
            // Only the initial touch-down starts a focus action; move and up events reach only
            // performClick.
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // The preview's own factory turns view coordinates into the sensor's, through the
                // preview's rotation and crop.
                val factory = captureFragment.binding.previewView.meteringPointFactory
                val point = factory.createPoint(motionEvent.x, motionEvent.y)
                try {
                    // A camera that is not yet bound makes this a no-op through the safe calls.
                    // disableAutoCancel keeps focus locked on the tapped point until another focus
                    // action replaces it, such as the centre focus on the next STREAMING state.
                    manager.camera?.cameraControl
                        ?.startFocusAndMetering(
                            FocusMeteringAction.Builder(
                                point, FocusMeteringAction.FLAG_AF
                            ).apply { disableAutoCancel() }.build()
                        )
                } catch (e: CameraInfoUnavailableException) {
                    LogHelper.e("TRACK_CAMERA", "Can't do manual focus", e)
                }
            }

            // performClick runs for every event type, not just the handled down event, and its
            // result becomes the listener's return value.
            return captureFragment.binding.previewView.performClick()
        }
    }

    /** Whether the torch is currently on. */
    val isTorchOn: Boolean get() = torchOn
    /**
     * Holds the last requested torch state; only torchMode writes it, and only when the bound
     * camera reports a flash unit.
     */
    private var torchOn: Boolean = false
    /**
     * Set by takePhoto and cleared by startCamera. While it is true the analyzer skips
     * processPreviewFrame, so live frames don't compete with the captured photo.
     */
    internal var takingPhoto: Boolean = false
    /**
     * Assigned at the start of every bindCameraUseCases call; takePhoto and the STREAMING branch
     * read it, so calling them before the first bind throws UninitializedPropertyAccessException.
     */
    private lateinit var imageCapture: ImageCapture
    /**
     * A new instance is created for each real-device photo in takePhoto, which starts it listening
     * before takePicture.
     */
    internal var deviceAngleHelper: DeviceAngleHelper? = null

    /** Starts the camera with the given selector (defaults to the back camera). */
    internal fun startCamera(cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA) {
        LogHelper.d("TRACK_CAMERA", "CameraX -> startCamera")
        ExportLogsHelper.appendLog("CameraX -> startCamera")
        // Cleared here so that a restart after a photo lets live frames reach processPreviewFrame
        // again.
        takingPhoto = false
        // Posting to the preview view defers the start to the view's message queue, which runs on
        // the main thread once the view is attached.
        captureFragment.binding.previewView.post { startCameraOnExecutor(this@CameraManager, cameraSelector) }
    }

    /** Drops all pending callbacks and messages of the image processor. */
    internal fun pauseCameraAndImageProcessor() {
        // Passing null clears every queued message and callback, so frames handed to the processor
        // but not yet handled are dropped; the camera binding is left as it is.
        captureFragment.imageProcessor?.removeCallbacksAndMessages(null)
    }

    internal fun handleCameraStreamStates() {
        // The observer is tied to the view lifecycle, so it stops with the fragment's view. Each
        // new state first clears streaming, and only STREAMING sets it again.
        captureFragment.binding.previewView.previewStreamState.observe(
            captureFragment.viewLifecycleOwner
        ) { state ->
            streaming = false
            LogHelper.d("TRACK_CAMERA", "CameraX -> state: $state")
            if (state == PreviewView.StreamState.STREAMING) {
                streaming = true
                // Comparing with false hides the flashlight toggle only when a bound camera
                // reports no flash; with no camera yet the toggle is left as it is.
                if (camera?.cameraInfo?.hasFlashUnit() == false) {
                    captureFragment.binding.chkFlashlight.visibility = View.GONE
                }
                AnimationsHelper.startFadeOutAnimation(captureFragment.binding.loadingStub, 150, true)
                // Focus and touch handling are set up on every transition into STREAMING, for
                // example after switchCamera rebinds.
                startAutoFocus()
                bindTouchToFocus()
                // A null resolution is logged as 0x0.
                val captureResolution = imageCapture.attachedSurfaceResolution ?: Size(0, 0)
                ExportLogsHelper.appendLog(
                    "Camera capture resolution ${captureResolution.width}x${captureResolution.height}",
                    captureFragment.context
                )
            }
        }
    }

    /** Enables or disables the torch. No-op when no flash unit is available. */
    fun torchMode(mode: Boolean) {
        // With no bound camera the request is dropped and torchOn keeps its old value. The future
        // from enableTorch is not awaited, so torchOn reflects the request, not a confirmed
        // hardware state.
        camera?.let {
            if (it.cameraInfo.hasFlashUnit()) {
                it.cameraControl.enableTorch(mode)
                torchOn = mode
            }
        }
    }

    /** Binds preview, analysis and capture use cases to the camera provider. */
    private fun bindCameraUseCases(
        cameraProvider: ProcessCameraProvider,
        cameraSelector: CameraSelector
    ) {
        cameraPreview = createPreview()
        // Capture targets ROTATION_90 while preview and analysis target ROTATION_0, which changes
        // the rotation CameraX reports for captured images compared with analysis frames.
        imageCapture = ImageCapture.Builder().setTargetRotation(Surface.ROTATION_90).build()
        val imageAnalysis = createImageAnalysis()
        // The viewPort is null until the preview view has a size and a display. With a viewPort,
        // all three use cases share the crop the user sees; without one, they are not aligned to
        // that crop.
        val viewPort = captureFragment.binding.previewView.viewPort
        val useCaseGroup = if (viewPort != null) {
            LogHelper.d("TRACK_CAMERA", "CameraX -> setViewPort as cameraPreview.viewPort")
            UseCaseGroup.Builder()
                .addUseCase(cameraPreview)
                .addUseCase(imageAnalysis)
                .addUseCase(imageCapture)
                .setViewPort(viewPort)
                .build()
        } else {
            LogHelper.d("TRACK_CAMERA", "CameraX -> setViewPort as empty")
            UseCaseGroup.Builder()
                .addUseCase(cameraPreview)
                .addUseCase(imageAnalysis)
                .addUseCase(imageCapture)
                .build()
        }
        try {
            // Clearing all earlier bindings first lets a restart or switchCamera bind new use case
            // instances, possibly to another lens, in one call.
            cameraProvider.unbindAll()
            camera = cameraProvider
                .bindToLifecycle(captureFragment, cameraSelector, useCaseGroup)
            // Reapplies the stored zoom, so a zoom chosen before the bind or across restarts
            // carries over to the newly bound camera.
            zoomCamera(zoomRatio)
        } catch (exception: Exception) {
            // Any bind failure, such as no camera matching the selector, is only logged here and
            // not rethrown.
            Log.e("CameraManager", "bindCameraUseCases failed ${exception.message}", exception)
            ExportLogsHelper.appendLog("bindCameraUseCases failed ${exception.message}")
        }
    }

    /** Builds the preview use case and attaches it to the preview view. */
    private fun createPreview(): Preview =
        Preview.Builder()
            .setTargetAspectRatio(getTargetAspectRatio())
            .setTargetRotation(Surface.ROTATION_0)
            .build()
            .also { it.setSurfaceProvider(captureFragment.binding.previewView.surfaceProvider) }

    /** Builds the image analysis use case that streams frames to the image processor. */
    private fun createImageAnalysis(): ImageAnalysis {
        // Analysis frames are YUV_420_888 and use the same aspect-ratio choice as the preview, so
        // the two match in shape. The analyzer runs on captureFragment.cameraExecutor, off the
        // main thread.
        return ImageAnalysis.Builder()
            .setTargetAspectRatio(getTargetAspectRatio())
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
            .setTargetRotation(Surface.ROTATION_0)
            .build().also {
                it.setAnalyzer(
                    captureFragment.cameraExecutor,
                    LambdaAnalyzer { bytes, imageWidth, imageHeight ->
                        // Turns the torch on when the average unsigned byte value of the frame is low
                        if (captureFragment.preferences.autoLightDetection &&
                            bytes.sumOf { byte -> byte.toInt() and 0xff } / bytes.size < 105
                        ) {
                            // Torch control is moved to the UI thread. This path only ever
                            // switches the torch on, so it stays on after the scene brightens. For
                            // example, 1,000 bytes summing to 100,000 average 100 under integer
                            // division, which is below 105.
                            captureFragment.activity?.runOnUiThread { torchMode(true) }
                        }
                        // Live frames are dropped while a photo is in progress, so the processor
                        // only sees the captured image.
                        if (!takingPhoto) {
                            processPreviewFrame(bytes, imageWidth, imageHeight)
                        }
                    }
                )
            }
    }

    /** Dispatches a captured photo to the image processor for the current document type. */
    internal fun dispatchFrameToProcessor(
        photoByteArray: ByteArray,
        imageWidth: Int,
        imageHeight: Int
    ) {
        // A detached fragment has no activity, so the photo is dropped rather than sent.
        if (captureFragment.activity == null) return
        // Any type not listed here, such as RECEIPT, BILL or LONG_RECEIPT, falls through to the
        // receipt photo path.
        when (captureFragment.documentTypeSelected) {
            CaptureFragment.CaptureDocumentType.CREDIT_CARD -> {
                sendCreditCardPhoto(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.BUSINESS_CARD -> {
                sendBusinessCardPhoto(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.CHECK -> {
                sendCheckPhoto(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.CODE -> {
                sendCodePhoto(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.W2 -> {
                sendW2Photo(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.W9 -> {
                sendW9Photo(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.BARCODES -> {
                sendBarcodePhoto(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.BANK_STATEMENTS -> {
                sendBankStatementsPhoto(photoByteArray, imageWidth, imageHeight)
            }
            else -> {
                sendReceiptPhoto(photoByteArray, imageWidth, imageHeight)
            }
        }
    }

    /**
     * The photo senders share one shape. Each wraps the bytes in a Frame with the fixed 60
     * argument, then sends a type-specific message code with the document type and the
     * autoDocumentDetectCrop preference as autoCrop.
     */
    private fun sendCheckPhoto(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(
            12,
            frame,
            documentType = DocumentType.CHECK,
            autoCrop = autoCrop
        )
    }

    private fun sendCodePhoto(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(
            14,
            frame,
            documentType = DocumentType.CODE,
            autoCrop = autoCrop
        )
    }

    /**
     * Sends message code 5, the same code sendBusinessCardPhoto uses; only the DocumentType tells
     * the two apart.
     */
    private fun sendCreditCardPhoto(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(
            5,
            frame,
            documentType = DocumentType.CREDIT_CARD,
            autoCrop = autoCrop
        )
    }

    /**
     * Besides receipts, this also serves every type not matched in dispatchFrameToProcessor.
     */
    private fun sendReceiptPhoto(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(
            2,
            frame,
            documentType = DocumentType.RECEIPT,
            autoCrop = autoCrop
        )
    }

    private fun sendW2Photo(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(
            16,
            frame,
            documentType = DocumentType.W2,
            autoCrop = autoCrop
        )
    }

    private fun sendW9Photo(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(
            18,
            frame,
            documentType = DocumentType.W9,
            autoCrop = autoCrop
        )
    }

    /**
     * The frame senders differ from the photo senders in two ways: they pass no autoCrop argument,
     * so sendImageProcessorMessage's default applies, and they use their own message codes.
     */
    private fun sendCreditCardFrame(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        captureFragment.sendImageProcessorMessage(
            4,
            frame,
            documentType = DocumentType.CREDIT_CARD
        )
    }

    /**
     * This sender uses a named constant for its code, while the others pass bare numbers.
     */
    private fun sendCheckFrame(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        captureFragment.sendImageProcessorMessage(
            CaptureFragment.MSG_CHECK_PREVIEW_FRAME,
            frame,
            documentType = DocumentType.CHECK
        )
    }

    private fun sendCodeFrame(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        captureFragment.sendImageProcessorMessage(
            13,
            frame,
            documentType = DocumentType.CODE
        )
    }

    private fun sendW2Frame(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        captureFragment.sendImageProcessorMessage(
            15,
            frame,
            documentType = DocumentType.W2
        )
    }

    private fun sendW9Frame(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        captureFragment.sendImageProcessorMessage(
            17,
            frame,
            documentType = DocumentType.W9
        )
    }

    private fun sendBusinessCardPhoto(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(
            5,
            frame,
            documentType = DocumentType.BUSINESS_CARD,
            autoCrop = autoCrop
        )
    }

    /**
     * Business cards, the other card-like types and ANY_DOCUMENT in Card mode all arrive here, and
     * all are tagged DocumentType.BUSINESS_CARD whatever type is selected.
     */
    private fun sendBusinessCardFrame(
        photoByteArray: ByteArray,
        imageWidth: Int,
        imageHeight: Int
    ) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        captureFragment.sendImageProcessorMessage(
            19,
            frame,
            documentType = DocumentType.BUSINESS_CARD
        )
    }

    private fun sendBankStatementsPhoto(
        photoByteArray: ByteArray,
        imageWidth: Int,
        imageHeight: Int
    ) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(
            24,
            frame,
            documentType = DocumentType.BANK_STATEMENTS,
            autoCrop = autoCrop
        )
    }

    private fun sendBankStatementsFrame(
        photoByteArray: ByteArray,
        imageWidth: Int,
        imageHeight: Int
    ) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        captureFragment.sendImageProcessorMessage(
            23,
            frame,
            documentType = DocumentType.BANK_STATEMENTS
        )
    }

    private fun sendBarcodePhoto(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        val autoCrop = captureFragment.preferences.autoDocumentDetectCrop
        captureFragment.sendImageProcessorMessage(
            21,
            frame,
            documentType = DocumentType.BARCODES,
            autoCrop = autoCrop
        )
    }

    private fun sendBarcodeFrame(photoByteArray: ByteArray, imageWidth: Int, imageHeight: Int) {
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        captureFragment.sendImageProcessorMessage(
            20,
            frame,
            documentType = DocumentType.BARCODES
        )
    }

    /**
     * RECEIPT, BILL, OTHER and ANY_DOCUMENT frames all go out under one message code, with the
     * document type passed through as is.
     */
    private fun sendDocumentFrame(
        photoByteArray: ByteArray,
        imageWidth: Int,
        imageHeight: Int,
        documentType: DocumentType
    ) {
        // OTHER has its own auto-capture switch, and every other type reads the shared one. For
        // example, with autoCaptureOtherIsOn false and autoCaptureIsOn true, OTHER frames go out
        // with autoCapture false and receipts with true.
        val autoCapture = if (documentType == DocumentType.OTHER) {
            TortavikLensHelper.getSettings().autoCaptureOtherIsOn
        } else {
            TortavikLensHelper.getSettings().autoCaptureIsOn
        }
        val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
        // autoCrop is forced false here, although processPreviewFrame only gets this far when
        // autoDocumentDetectCrop is on.
        captureFragment.sendImageProcessorMessage(
            1,
            frame,
            documentType = documentType,
            autoCrop = false,
            autoCapture = autoCapture
        )
    }

    private fun processStitchingFrame(
        photoByteArray: ByteArray,
        imageWidth: Int,
        imageHeight: Int
    ) {
        // A null isStitching sends nothing. False means no stitch has begun, so the frame goes out
        // as the first frame; true sends it as a continuation frame.
        captureFragment.isStitching?.let {
            if (!it) {
                val frame = Frame(photoByteArray, imageWidth, imageHeight, 60)
                // Only the first frame carries the on-screen stitching preview's width in pixels.
                frame.stitchPreviewWidth = captureFragment.lyStitchingBinding.stitchingPreview.width
                captureFragment.sendImageProcessorMessage(
                    CaptureFragment.MSG_STITCHING_FIRST_FRAME,
                    frame
                )
            } else {
                captureFragment.sendImageProcessorMessage(
                    CaptureFragment.MSG_STITCHING_FRAME,
                    Frame(
                        photoByteArray,
                        imageWidth,
                        imageHeight,
                        60
                    )
                )
            }
        }
    }

    /**
     * Written by the stream-state observer on the main thread and read on the analysis thread in
     * processPreviewFrame; it is true only while the preview reports STREAMING.
     */
    private var streaming = false

    private fun processPreviewFrame(
        photoByteArray: ByteArray,
        imageWidth: Int,
        imageHeight: Int
    ) {
        // Frames that arrive while the processor is busy are discarded, not queued.
        if (captureFragment.imageProcessorBusy) return
        // Live frames are processed only while the HUD is visible and auto detect-crop is on. With
        // hands-free capture they also wait for the preview to be streaming.
        if (captureFragment.binding.hud.visibility == View.VISIBLE) {
            if (!captureFragment.preferences.autoDocumentDetectCrop) return
            if (captureFragment.preferences.handsFreeDocumentCapture && !streaming) return
            routeFrameByDocumentType(photoByteArray, imageWidth, imageHeight)
        }
    }

    private fun routeFrameByDocumentType(
        photoByteArray: ByteArray,
        imageWidth: Int,
        imageHeight: Int
    ) {
        // The busy flag is set before dispatch, so later analyzer frames are dropped at
        // processPreviewFrame until imageProcessorBusy is set back to false.
        captureFragment.imageProcessorBusy = true
        when (captureFragment.documentTypeSelected) {
            CaptureFragment.CaptureDocumentType.LONG_RECEIPT -> {
                processStitchingFrame(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.RECEIPT -> {
                sendDocumentFrame(photoByteArray, imageWidth, imageHeight, DocumentType.RECEIPT)
            }
            CaptureFragment.CaptureDocumentType.BILL -> {
                sendDocumentFrame(photoByteArray, imageWidth, imageHeight, DocumentType.BILL)
            }
            CaptureFragment.CaptureDocumentType.OTHER -> {
                sendDocumentFrame(photoByteArray, imageWidth, imageHeight, DocumentType.OTHER)
            }
            CaptureFragment.CaptureDocumentType.ANY_DOCUMENT -> {
                // Document and Card are the only modes that send anything for ANY_DOCUMENT; any
                // other mode drops the frame.
                when (TortavikLensHelper.getSettings().cameraProcessingMode) {
                    TortavikLensSettings.CameraProcessingMode.Document -> {
                        sendDocumentFrame(
                            photoByteArray,
                            imageWidth,
                            imageHeight,
                            DocumentType.ANY_DOCUMENT
                        )
                    }
                    TortavikLensSettings.CameraProcessingMode.Card -> {
                        // In Card mode, ANY_DOCUMENT frames go to the business-card frame path.
                        sendBusinessCardFrame(photoByteArray, imageWidth, imageHeight)
                    }
                    else -> {}
                }
            }
            CaptureFragment.CaptureDocumentType.CREDIT_CARD -> {
                sendCreditCardFrame(photoByteArray, imageWidth, imageHeight)
            }
            // These card-like types all share the business-card frame path.
            CaptureFragment.CaptureDocumentType.BUSINESS_CARD,
            CaptureFragment.CaptureDocumentType.INSURANCE_CARD,
            CaptureFragment.CaptureDocumentType.PASSPORT,
            CaptureFragment.CaptureDocumentType.DRIVER_LICENSE,
            CaptureFragment.CaptureDocumentType.NUTRITION_FACTS,
            CaptureFragment.CaptureDocumentType.SHIPPING_LABEL -> {
                sendBusinessCardFrame(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.CHECK -> {
                sendCheckFrame(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.CODE -> {
                sendCodeFrame(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.W2 -> {
                sendW2Frame(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.W9 -> {
                sendW9Frame(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.BANK_STATEMENTS -> {
                sendBankStatementsFrame(photoByteArray, imageWidth, imageHeight)
            }
            CaptureFragment.CaptureDocumentType.BARCODES -> {
                sendBarcodeFrame(photoByteArray, imageWidth, imageHeight)
            }
            else -> {}
        }
    }

    internal fun switchCamera() {
        // The flag flips before the restart, so startCamera receives the new lens. frontCamera
        // starts false, which matches startCamera's default back camera.
        frontCamera = !frontCamera
        startCamera(
            when (frontCamera) {
                true -> CameraSelector.DEFAULT_FRONT_CAMERA
                else -> CameraSelector.DEFAULT_BACK_CAMERA
            }
        )
    }

    /** Captures a photo (real device) or falls back to the preview bitmap (emulator). */
    internal fun takePhoto() {
        // Set first so the analyzer stops forwarding live frames while the capture runs.
        takingPhoto = true
        // The current preview bitmap is shown over the preview as a frozen frame while processing
        // runs.
        captureFragment.binding.cameraPreviewBitmap.setImageBitmap(captureFragment.binding.previewView.bitmap)
        captureFragment.binding.cameraPreviewBitmap.visibility = View.VISIBLE
        EventDurationTracker.startTrackingDurationFor(TimedEvent.deviceProcessingTime)
        captureFragment.holderActivity?.showProgress()
        // On an emulator the photo is built from the preview bitmap, JPEG-compressed at quality
        // 100 and dispatched with the bitmap's own width and height.
        if (EmulatorHelper.isProbablyRunningOnEmulator()) {
            val stream = ByteArrayOutputStream()
            val bitmap = captureFragment.binding.previewView.bitmap
            // With no preview bitmap, nothing is dispatched.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                // Timing is logged before the byte copy and the dispatch.
                logProcessingTime()
                val byteArray = stream.toByteArray()
                dispatchFrameToProcessor(
                    byteArray,
                    bitmap.width,
                    bitmap.height
                )
            }
        } else {
            // Without a context, neither the angle listener nor the capture starts. The capture
            // result arrives on the main executor through TakePictureCallback, which receives this
            // manager and the fragment.
            captureFragment.context?.let { context ->
                deviceAngleHelper = DeviceAngleHelper(context)
                deviceAngleHelper?.startListening()
                imageCapture.takePicture(
                    ContextCompat.getMainExecutor(context),
                    TakePictureCallback(
                        captureFragment,
                        this@CameraManager,
                        context
                    )
                )
            }
        }
    }

    /** Converts a CameraX image proxy's first plane to a byte array. */
    internal fun getPlaneBytes(image: ImageProxy): ByteArray {
        // Only plane 0 is copied. For JPEG output it holds the whole encoded image; for
        // YUV_420_888 it is the luma plane alone, including any row-stride padding.
        val planeProxy = image.planes[0]
        val buffer: ByteBuffer = planeProxy.buffer
        // Copying reads from the buffer's position to its limit and advances the position, so a
        // second call on the same proxy returns an empty array unless the position is reset.
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        return bytes
    }

    /**
     * Picks 4:3 or 16:9, whichever is closer to the screen's aspect ratio
     * (4:3 on a tie, 16:9 without an activity).
     */
    private fun getTargetAspectRatio(): Int {
        val activity = captureFragment.activity
        if (activity != null) {
            val screenWidth = ScreenHelper.getScreenWidth(activity)
            val screenHeight = ScreenHelper.getScreenHeight(activity)
            val ratio4_3 = 4.0 / 3
            val ratio16_9 = 16.0 / 9
            // Dividing the long side by the short side makes the result independent of
            // orientation. For example, 1080x2340 gives 2.17, which is 0.83 from 4:3 and 0.39 from
            // 16:9, so 16:9 wins; 1536x2048 gives 1.33, so 4:3 wins.
            val previewRatio = maxOf(screenWidth, screenHeight).toDouble() /
                minOf(screenWidth, screenHeight)
            val distance4_3 = abs(previewRatio - ratio4_3)
            val distance16_9 = abs(previewRatio - ratio16_9)
            return if (distance4_3 <= distance16_9) AspectRatio.RATIO_4_3
            else AspectRatio.RATIO_16_9
        }
        return AspectRatio.RATIO_16_9
    }

    /** Changes the camera zoom ratio. */
    fun zoomCamera(zoomRatio: Float) {
        // The ratio is stored even without a camera, so the next bindCameraUseCases applies it;
        // the future from setZoomRatio is not awaited.
        this.zoomRatio = zoomRatio
        camera?.cameraControl?.setZoomRatio(zoomRatio)
    }

    /** Logs the elapsed processing time since [CaptureFragment.startTimeForProcess] and resets it. */
    internal fun logProcessingTime() {
        // Elapsed milliseconds since startTimeForProcess become seconds; for example, a 2350 ms
        // gap gives 2.35 before format(1) renders it.
        val time = (System.currentTimeMillis() - captureFragment.startTimeForProcess).toDouble() / 1000
        // Resetting the start time to now makes the next call measure from this point, not from
        // the original start.
        captureFragment.startTimeForProcess = System.currentTimeMillis()
        ExportLogsHelper.appendLog(
            "Taking a photo to process - Finished, " +
                "time in seconds: ${time.format(1)}",
            captureFragment.holderActivity?.application
        )
        LogHelper.d(
            "PHOTO_PROCESS",
            "Taking a photo to process - Finished, time in seconds: ${time.format(1)}"
        )
    }

    /**
     * switchCamera flips this flag. The camera below stays null until the first successful bind,
     * cameraPreview is reassigned on each bind, and zoomRatio starts at 1 and is reapplied after
     * every bind.
     */
    private var frontCamera = false
    private var camera: Camera? = null
    private lateinit var cameraPreview: Preview
    private var zoomRatio = 1f

    /** Triggers an automatic focus on the center of the preview. */
    private fun startAutoFocus() {
        // A factory of size 1x1 takes normalized coordinates, so (0.5, 0.5) is the centre of the
        // camera output whatever its resolution.
        val factory = SurfaceOrientedMeteringPointFactory(1.0f, 1.0f)
        val centerWidth = 0.5f
        val centerHeight = 0.5f
        val autoFocusPoint = factory.createPoint(centerWidth, centerHeight)
        try {
            val builder = FocusMeteringAction.Builder(autoFocusPoint, FocusMeteringAction.FLAG_AF)
            // The focus action is cancelled after 3 seconds, unlike tap-to-focus actions, which
            // disable auto-cancel.
            builder.setAutoCancelDuration(3, TimeUnit.SECONDS)
            // Nothing happens when no camera is bound.
            camera?.cameraControl?.startFocusAndMetering(builder.build())
        } catch (e: CameraInfoUnavailableException) {
            LogHelper.e("TRACK_CAMERA", "Can't do auto focus", e)
        }
    }

    /** Binds a touch listener to the preview for tap-to-focus. */
    private fun bindTouchToFocus() {
        // setOnTouchListener replaces any earlier listener, so repeated STREAMING states leave a
        // single listener in place.
        captureFragment.binding.previewView.setOnTouchListener { view, motionEvent ->
            onPreviewTouch(captureFragment, this, view, motionEvent)
        }
    }
}
