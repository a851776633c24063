package com.tortavik.lens.camera.capture

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.R
import com.tortavik.lens.camera.views.CaptureActivity
import com.tortavik.lens.camera.views.ConfirmFragment
import com.tortavik.lens.camera.views.SubmitActivity
import com.tortavik.lens.cpp.detectors.ImageHelper
import com.tortavik.lens.cpp.detectors.cards.CardExtraction
import com.tortavik.lens.cpp.detectors.checks.CheckDetectorContractImpl
import com.tortavik.lens.cpp.detectors.documents.DocumentDetector
import com.tortavik.lens.cpp.detectors.models.CheckDetectorSettings
import com.tortavik.lens.cpp.detectors.models.DocumentDetectorSettings
import com.tortavik.lens.cpp.detectors.models.StitchingDetectorSettings
import com.tortavik.lens.cpp.detectors.stitching.StitchingDetector
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import com.tortavik.lens.databinding.FragmentCaptureLensBinding
import com.tortavik.lens.databinding.LyStitchingBinding
import com.tortavik.lens.helpers.DocumentHelper
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.Frame
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.SaveBitmapTaskHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.models.EventDurationTracker
import com.tortavik.lens.helpers.models.TimedEvent
import com.tortavik.lens.helpers.preferences.Preferences
import java.io.File
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfByte
import org.opencv.core.Point
import org.opencv.imgcodecs.Imgcodecs

/**
 * The capture screen: live camera preview with its controls, and the image processor that runs
 * the detectors on preview frames and turns a taken photo into a session image before the submit
 * screen opens.
 *
 * Preview frames and photos reach the processor through [sendImageProcessorMessage], sent by
 * [CameraManager]. Message codes for photos: 2 (receipt and every type without its own code),
 * 5 (credit and business card), 12 (check), 14 (code), 16 (W2), 18 (W9), 21 (barcodes),
 * 24 (bank statements). Preview frames: 1 (receipt, bill, other, any document), 4 (credit card),
 * 11 (check), 13 (code), 15 (W2), 17 (W9), 19 (card-like types), 20 (barcodes),
 * 23 (bank statements); 7 and 8 are the first and following long-receipt stitching frames.
 * Checks go to the check detector, cards (the card codes and the card-like types) to CardExtraction's
 * card finder, every other type to the document detector, and stitching frames to the stitching
 * detector, from the shutter that starts a long-receipt stitch (with settings.stitchIsOn) until the
 * shutter that ends it.
 */
class CaptureFragment : Fragment() {

    /** The document kinds the screen can capture; same constants as [DocumentType]. */
    enum class CaptureDocumentType {
        RECEIPT,
        LONG_RECEIPT,
        CHECK,
        CREDIT_CARD,
        BUSINESS_CARD,
        BILL,
        BARCODES,
        CODE,
        OTHER,
        W2,
        W9,
        BANK_STATEMENTS,
        INSURANCE_CARD,
        PASSPORT,
        DRIVER_LICENSE,
        NUTRITION_FACTS,
        SHIPPING_LABEL,
        ANY_DOCUMENT;

        companion object {
            /** The capture type of a settings document type (the constants share their names). */
            fun from(documentType: DocumentType): CaptureDocumentType = valueOf(documentType.name)
        }
    }

    companion object {
        private const val TAG = "CaptureFragment"

        /** CaptureActivity.onActivityResult closes the capture screen on RESULT_OK for this code. */
        internal const val SUBMIT_REQUEST_CODE = 321456

        internal const val MSG_CHECK_PREVIEW_FRAME = 11
        internal const val MSG_STITCHING_FIRST_FRAME = 7
        internal const val MSG_STITCHING_FRAME = 8

        /** Codes whose frame is a taken photo (JPEG bytes), not a preview frame. */
        private val PHOTO_MESSAGES = setOf(2, 5, 12, 14, 16, 18, 21, 24)

        /** Codes whose frame is a preview frame (its Y plane). */
        private val PREVIEW_MESSAGES = setOf(1, 4, 11, 13, 15, 17, 19, 20, 23)

        /** Codes of card frames and photos. */
        private val CARD_MESSAGES = setOf(4, 5, 19)

        /** The card and card-like types; photos of the card-like ones arrive as receipts. */
        private val CARD_TYPES = setOf(
            CaptureDocumentType.CREDIT_CARD,
            CaptureDocumentType.BUSINESS_CARD,
            CaptureDocumentType.INSURANCE_CARD,
            CaptureDocumentType.PASSPORT,
            CaptureDocumentType.DRIVER_LICENSE,
            CaptureDocumentType.NUTRITION_FACTS,
            CaptureDocumentType.SHIPPING_LABEL
        )

        /** LCD probability from which a check photo counts as taken off a screen. */
        private const val LCD_PROBABILITY = 0.5f

        /** How a PDF file starts. */
        private const val PDF_SIGNATURE = "%PDF-"

        /** Zoom ratio while btn_zoom is checked; unchecked is 1x. */
        private const val ZOOMED_IN_RATIO = 2f

        /** Sizes of the probability arrays the check crop fills. */
        private const val CROP_PROBABILITIES_SIZE = 4

        /** Starts a new document session and returns the capture screen that fills it. */
        fun startNewSession(): CaptureFragment {
            SessionHelper.startNewSession()
            return CaptureFragment()
        }
    }

    /** What the checks of an image found. */
    private class ImageChecks(
        val isCropped: Boolean,
        val documentDetected: Boolean,
        val glareDetected: Boolean,
        val lcdDetected: Boolean
    )

    /** What one image processor message carries besides its code. */
    private class ImageProcessorRequest(
        val frame: Frame,
        val documentType: DocumentType,
        val autoCrop: Boolean,
        val autoCapture: Boolean
    )

    lateinit var binding: FragmentCaptureLensBinding
        private set

    /** The included long-receipt stitching layout. */
    val lyStitchingBinding: LyStitchingBinding
        get() = binding.lyStitching

    /** Runs the image analysis of the camera; shut down with the fragment. */
    lateinit var cameraExecutor: ExecutorService
        private set

    lateinit var preferences: Preferences
        private set

    val holderActivity: CaptureActivity?
        get() = activity as? CaptureActivity

    /** Start of the current capture: set on the shutter (or auto-capture), reset once the photo is in. */
    var startTimeForProcess: Long = System.currentTimeMillis()

    /** Null while no long receipt is being stitched; false before its first frame, then true. */
    @Volatile
    var isStitching: Boolean? = null

    var documentTypeSelected: CaptureDocumentType = initialDocumentType()

    /** Runs on [imageProcessorThread]; null once the fragment is destroyed. */
    var imageProcessor: Handler? = null
        private set

    /** Set while a preview frame is in the processor, so the analyzer drops the frames meanwhile. */
    @Volatile
    var imageProcessorBusy: Boolean = false

    private var imageProcessorThread: HandlerThread? = null
    private lateinit var cameraManager: CameraManager

    /** When the preview of this screen started. */
    private var startPreviewTime: Long = System.currentTimeMillis()

    /** Created on the processor thread at the first check frame, and used only there. */
    private var checkDetector: CheckDetectorContractImpl? = null

    /** Created on the processor thread at their first frame, and used only there. */
    private var documentDetector: DocumentDetector? = null
    private var cardDetector: DocumentDetector? = null
    private var stitchingDetector: StitchingDetector? = null

    /** The system's pickers: one gallery image, several, or a file (a PDF or an image). */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { importImages(listOf(it), fromGallery = true) }
    }
    private val pickImages = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        importImages(uris, fromGallery = true)
    }
    private val pickFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { importFile(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = Preferences(requireContext())
        cameraExecutor = Executors.newSingleThreadExecutor()
        imageProcessorThread = HandlerThread("ImageProcessor").also { thread ->
            thread.start()
            imageProcessor = Handler(thread.looper) { message ->
                handleImageProcessorMessage(message)
                true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCaptureLensBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startPreviewTime = System.currentTimeMillis()
        val manager = CameraManager(this)
        cameraManager = manager
        binding.chkFlashlight.setOnCheckedChangeListener { _, isChecked -> manager.torchMode(isChecked) }
        binding.btnZoom.setOnCheckedChangeListener { _, isChecked ->
            manager.zoomCamera(if (isChecked) ZOOMED_IN_RATIO else 1f)
        }
        binding.switchCamera.setOnClickListener { manager.switchCamera() }
        binding.btnCapture.setOnClickListener { capturePhoto() }
        // CaptureActivity sends its close broadcast as it is destroyed.
        binding.cancel.setOnClickListener { activity?.finish() }
        val settings = TortavikLensHelper.getSettings()
        if (settings.showDocumentTypes) showDocumentTypePicker(settings.documentTypes.orEmpty())
        binding.flGallery.visibility = if (settings.galleryIsOn) View.VISIBLE else View.GONE
        binding.btnGallery.setOnClickListener {
            if (settings.galleryMultipleSelectionIsOn) pickImages.launch("image/*") else pickImage.launch("image/*")
        }
        binding.browseIcon.visibility = if (settings.browseIsOn) View.VISIBLE else View.GONE
        binding.browseIcon.setOnClickListener { pickFile.launch(arrayOf("application/pdf", "image/*")) }
        // SubmitActivity reads the stored choice of closing after a submit only with both menus on.
        val moreSettings = settings.moreMenuIsOn && settings.moreSettingsMenuIsOn
        binding.flOptionsIcon.visibility = if (moreSettings) View.VISIBLE else View.GONE
        binding.options.setOnClickListener { showMoreSettings(it) }
        settings.showInfoButton?.let { info ->
            binding.infoView.visibility = View.VISIBLE
            binding.infoView.setOnClickListener { showInfo(info) }
        }
        manager.handleCameraStreamStates()
        manager.startCamera()
    }

    override fun onResume() {
        super.onResume()
        // Back from the submit screen: the live preview takes over from the frozen photo.
        if (cameraManager.takingPhoto) {
            resetCaptureState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cameraManager.pauseCameraAndImageProcessor()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        imageProcessor?.let { processor ->
            processor.removeCallbacksAndMessages(null)
            // Closed on the processor thread, after any frame it is still working on.
            processor.post {
                checkDetector?.close()
                checkDetector = null
            }
        }
        imageProcessorThread?.quitSafely()
        imageProcessorThread = null
        imageProcessor = null
    }

    /** Queues a frame for the image processor. [what] is one of the message codes listed on this class. */
    fun sendImageProcessorMessage(
        what: Int,
        frame: Frame,
        documentType: DocumentType = DocumentType.RECEIPT,
        autoCrop: Boolean = false,
        autoCapture: Boolean = TortavikLensHelper.getSettings().autoCaptureIsOn
    ) {
        imageProcessor?.let { processor ->
            processor.sendMessage(
                processor.obtainMessage(what, ImageProcessorRequest(frame, documentType, autoCrop, autoCapture))
            )
        }
    }

    /**
     * Returns the screen to live preview after a capture: clears takingPhoto and the last
     * detection, hides the frozen preview and the progress.
     */
    internal fun resetCaptureState() {
        cameraManager.takingPhoto = false
        imageProcessorBusy = false
        binding.hud.setCorners(emptyList())
        binding.cameraPreviewBitmap.visibility = View.GONE
        binding.cameraPreviewBitmap.setImageDrawable(null)
        binding.lyStitching.root.visibility = View.GONE
        holderActivity?.hideProgress()
    }

    /** Takes a photo unless one is already being taken; on a long receipt, starts or ends the stitch. */
    private fun capturePhoto() {
        if (cameraManager.takingPhoto) return
        startTimeForProcess = System.currentTimeMillis()
        if (documentTypeSelected == CaptureDocumentType.LONG_RECEIPT && TortavikLensHelper.getSettings().stitchIsOn) {
            if (isStitching == null) startStitching() else finishStitching()
            return
        }
        cameraManager.takePhoto()
    }

    /** Shows the stitching layout and lets the long-receipt frames reach the processor. */
    private fun startStitching() {
        binding.lyStitching.root.visibility = View.VISIBLE
        binding.lyStitching.stitchingPreview.setImageDrawable(null)
        binding.lyStitching.stitchingCounter.visibility = View.GONE
        isStitching = false
        // CameraManager marks the processor busy for long-receipt frames that it does not send.
        imageProcessorBusy = false
    }

    /** Ends the stitch: the stitched image goes to the session and the submit screen as a photo does. */
    private fun finishStitching() {
        val context = context ?: return
        isStitching = null
        cameraManager.takingPhoto = true
        holderActivity?.showProgress()
        val autoCrop = preferences.autoDocumentDetectCrop
        imageProcessor?.post {
            val stitched = stitchingDetector?.stitchedImage
            stitchingDetector = null
            val jpeg = stitched?.let { image -> MatOfByte().also { Imgcodecs.imencode(".jpg", image, it) } }
            val checks = jpeg?.let { checkAndSave(context, it.toArray(), DocumentType.LONG_RECEIPT, autoCrop, false) }
            listOfNotNull(stitched, jpeg).forEach { it.release() }
            view?.post { if (checks == null) resetCaptureState() else openSubmitScreen(checks) }
        }
    }

    /** Lists [types] under the preview; choosing one makes it the type the camera captures. */
    private fun showDocumentTypePicker(types: List<DocumentType>) {
        val labels = resources.getStringArray(R.array.tortavik_lens_document_types)
        val picker = binding.recycleViewDocumentTypePicker
        picker.visibility = View.VISIBLE
        picker.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        picker.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = types.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(
                    layoutInflater.inflate(R.layout.item_tortavik_lens_document_type, parent, false)
                ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val type = CaptureDocumentType.from(types[position])
                (holder.itemView as TextView).text = labels[types[position].ordinal]
                holder.itemView.isSelected = type == documentTypeSelected
                holder.itemView.setOnClickListener {
                    documentTypeSelected = type
                    notifyDataSetChanged()
                }
            }
        }
    }

    /** The stored choices that the capture and submit screens read, as switches. */
    private fun showMoreSettings(anchor: View) {
        val choices = listOf(
            R.string.tortavik_lens_capture_close_after_submit to preferences::afterCaptureCloseView,
            R.string.tortavik_lens_capture_auto_light to preferences::autoLightDetection,
            R.string.tortavik_lens_capture_auto_crop to preferences::autoDocumentDetectCrop,
            R.string.tortavik_lens_capture_hands_free to preferences::handsFreeDocumentCapture
        )
        PopupMenu(requireContext(), anchor).apply {
            choices.forEachIndexed { index, (title, choice) ->
                menu.add(0, index, index, title).setCheckable(true).isChecked = choice.get()
            }
            setOnMenuItemClickListener { item ->
                choices[item.itemId].second.set(!item.isChecked)
                true
            }
            show()
        }
    }

    /** Shows the host's information fragment over the capture screen; back returns to it. */
    private fun showInfo(info: Fragment) {
        if (info.isAdded) return
        parentFragmentManager.beginTransaction()
            .add(R.id.tortavik_lens_lyt_content, info)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Picked images (gallery or browse): saved in the session as photos are and counted as gallery
     * images; then, with the source's document detector on, checked (cropped as the source's
     * auto-crop says) for the confirm screen, or uploaded directly.
     */
    private fun importImages(uris: List<Uri>, fromGallery: Boolean) {
        val context = context ?: return
        if (uris.isEmpty()) return
        val settings = TortavikLensHelper.getSettings()
        val checked = if (fromGallery) settings.galleryDocumentDetectorIsOn else settings.browseDocumentDetectorIsOn
        val autoCrop = if (fromGallery) settings.autoCropGalleryIsOn else settings.autoCropBrowserIsOn
        preferences.galleryCounter += uris.size
        preferences.imagesCount = uris.size
        startTimeForProcess = System.currentTimeMillis()
        holderActivity?.showProgress()
        val documentType = DocumentType.valueOf(documentTypeSelected.name)
        val isCard = documentTypeSelected in CARD_TYPES
        imageProcessor?.post {
            val images = uris.mapNotNull { uri -> context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }
            if (checked) {
                val checks = images.mapNotNull { checkAndSave(context, it, documentType, autoCrop, isCard) }
                view?.post {
                    if (checks.isEmpty()) {
                        resetCaptureState()
                    } else {
                        openSubmitScreen(checks.reduce { a, b ->
                            ImageChecks(
                                a.isCropped || b.isCropped,
                                a.documentDetected && b.documentDetected,
                                a.glareDetected || b.glareDetected,
                                a.lcdDetected || b.lcdDetected
                            )
                        })
                    }
                }
            } else {
                images.mapNotNull { BitmapFactory.decodeByteArray(it, 0, it.size) }.forEach { saveToSession(context, it) }
                view?.post { holderActivity?.onSaveDocument() }
            }
        }
    }

    /** A browsed file: a PDF is uploaded as a PDF, an image goes as a gallery image does. */
    private fun importFile(uri: Uri) {
        val context = context ?: return
        val resolver = context.contentResolver
        val signature = ByteArray(PDF_SIGNATURE.length)
        val read = resolver.openInputStream(uri)?.use { it.read(signature) } ?: return
        if (read < signature.size || String(signature) != PDF_SIGNATURE) {
            importImages(listOf(uri), fromGallery = false)
            return
        }
        // UploadDocumentsService.uploadPdf opens the session's first file by the path it holds.
        val file = File(context.filesDir, UUID.randomUUID().toString().substring(0, 16) + ".pdf")
        resolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return
        addToSession(file.absolutePath)
        holderActivity?.onSavePDFDocument()
    }

    /** The default document type of the settings, else their first one, else a receipt. */
    private fun initialDocumentType(): CaptureDocumentType {
        val settings = TortavikLensHelper.getSettings()
        val documentType = settings.defaultSelectedDocumentType
            ?: settings.documentTypes?.firstOrNull()
            ?: DocumentType.RECEIPT
        return CaptureDocumentType.from(documentType)
    }

    /*****************************
     * IMAGE PROCESSOR (runs on imageProcessorThread)
     ****************************/

    private fun handleImageProcessorMessage(message: Message) {
        val request = message.obj as ImageProcessorRequest
        val isCard = message.what in CARD_MESSAGES || documentTypeSelected in CARD_TYPES
        try {
            when (message.what) {
                MSG_CHECK_PREVIEW_FRAME -> processCheckPreviewFrame(request)
                MSG_STITCHING_FIRST_FRAME, MSG_STITCHING_FRAME -> processStitchingFrame(message.what, request.frame)
                in PREVIEW_MESSAGES -> processPreviewFrame(request, obtainDocumentDetector(isCard))
                in PHOTO_MESSAGES -> processPhoto(request, isCard)
                else -> {}
            }
        } finally {
            imageProcessorBusy = false
        }
    }

    /**
     * Runs the check detector on a preview frame (its Y plane), shows the check it found on the
     * overlay and, with auto-capture, takes the photo once the detector's progress is complete.
     */
    private fun processCheckPreviewFrame(request: ImageProcessorRequest) {
        val detector = obtainCheckDetector() ?: return
        val frame = request.frame
        val hud = binding.hud
        // The corners come back turned upright and scaled to the overlay. A frame whose shape
        // (landscape or portrait) differs from the overlay's comes from a sensor turned by 90
        // degrees, as with the back camera of a phone held upright.
        detector.width = hud.width
        detector.height = hud.height
        detector.orientation = if ((frame.width > frame.height) != (hud.width > hud.height)) 90 else 0
        val buffer = ByteBuffer.allocateDirect(frame.data.size)
        buffer.put(frame.data)
        buffer.rewind()
        val found = if (request.autoCapture) {
            detector.processFrameWithAutoCapture(buffer, frame.width, frame.height)
        } else {
            detector.processFrame(buffer, frame.width, frame.height)
        }
        val corners = if (found > 0) readCorners(detector) else emptyList()
        val progress = if (request.autoCapture) detector.getAutoCaptureProgress() else 0f
        view?.post { showDetection(corners, request.autoCapture, progress) }
    }

    /**
     * Runs the document or card detector on a preview frame (its Y plane), shows what it found on
     * the overlay and, with auto-capture, takes the photo once it is found in enough frames in a row.
     */
    private fun processPreviewFrame(request: ImageProcessorRequest, detector: DocumentDetector) {
        val frame = request.frame
        val gray = Mat(frame.height, frame.width, CvType.CV_8UC1)
        gray.put(0, 0, frame.data)
        val quad = detector.processFrame(gray)
        gray.release()
        val corners = quad?.let { overlayCorners(it.corners, frame.width, frame.height) } ?: emptyList()
        val progress = if (request.autoCapture) detector.autoCaptureProgress else 0f
        view?.post { showDetection(corners, request.autoCapture, progress) }
    }

    /**
     * Feeds a long-receipt frame (its Y plane) to the stitching detector: the first frame starts
     * the stitch, the following ones are added to it.
     */
    private fun processStitchingFrame(what: Int, frame: Frame) {
        val detector = if (what == MSG_STITCHING_FIRST_FRAME) {
            StitchingDetector(
                StitchingDetectorSettings(secretKey = null, gpuEnabled = TortavikLensHelper.deviceSupportGPU()),
                stitchingListener
            ).also { stitchingDetector = it }
        } else {
            stitchingDetector ?: return
        }
        val gray = Mat(frame.height, frame.width, CvType.CV_8UC1)
        gray.put(0, 0, frame.data)
        if (what == MSG_STITCHING_FIRST_FRAME) {
            detector.start(gray, frame.stitchPreviewWidth)
            isStitching = true
        } else {
            detector.addFrame(gray)
        }
        gray.release()
    }

    /** Shows the stitched preview, with the number of joined frames when the settings ask for it. */
    private val stitchingListener = object : StitchingDetector.Listener {
        override fun onUpdatePreview(preview: Mat) {
            val bitmap = toBitmap(preview)
            val joinedFrames = stitchingDetector?.joinedFrames ?: 1
            view?.post {
                binding.lyStitching.stitchingPreview.setImageBitmap(bitmap)
                if (TortavikLensHelper.getSettings().showStitchCounterNumber) {
                    binding.lyStitching.stitchingCounter.visibility = View.VISIBLE
                    binding.lyStitching.stitchingCounter.text = joinedFrames.toString()
                }
            }
        }

        // The whole stitched image is shown, so its outline adds nothing on this screen.
        override fun onCornersDetected(corners: Mat, width: Int, height: Int) {}

        override fun onError(message: String) {
            LogHelper.d(TAG, "Stitching: $message")
        }
    }

    /**
     * Frame corners turned upright and scaled to the overlay, as the check detector gives its own:
     * a frame whose shape differs from the overlay's is turned by 90 degrees.
     */
    private fun overlayCorners(corners: List<Point>, width: Int, height: Int): List<PointF> {
        val hud = binding.hud
        val turned = (width > height) != (hud.width > hud.height)
        val uprightWidth = if (turned) height else width
        val uprightHeight = if (turned) width else height
        return corners.map { point ->
            val x = if (turned) height - point.y else point.x
            val y = if (turned) point.x else point.y
            PointF((x * hud.width / uprightWidth).toFloat(), (y * hud.height / uprightHeight).toFloat())
        }
    }

    /** The corners of the last detection, from the x,y pairs the detector writes into a Mat. */
    private fun readCorners(detector: CheckDetectorContractImpl): List<PointF> {
        val rect = Mat()
        detector.getRect(rect)
        val values = ArrayList<Double>()
        for (row in 0 until rect.rows()) {
            for (col in 0 until rect.cols()) {
                rect.get(row, col)?.let { values.addAll(it.toList()) }
            }
        }
        rect.release()
        return values.chunked(2)
            .filter { it.size == 2 }
            .map { PointF(it[0].toFloat(), it[1].toFloat()) }
    }

    /** Main thread: draws the detection and fires the auto-capture when it is complete. */
    private fun showDetection(corners: List<PointF>, autoCapture: Boolean, progress: Float) {
        if (cameraManager.takingPhoto) return
        binding.hud.setCorners(corners)
        binding.autoCaptureProgressBar.visibility = if (autoCapture) View.VISIBLE else View.GONE
        binding.autoCaptureProgressBar.progress = (progress * 100).toInt()
        if (autoCapture && progress >= 1f) {
            binding.hud.setCorners(emptyList())
            capturePhoto()
        }
    }

    /** Turns a taken photo (JPEG bytes) into a session image, then opens the submit screen. */
    private fun processPhoto(request: ImageProcessorRequest, isCard: Boolean) {
        val context = context ?: return
        val checks = checkAndSave(context, request.frame.data, request.documentType, request.autoCrop, isCard)
        EventDurationTracker.stopTrackingDurationFor(TimedEvent.deviceProcessingTime)?.let { time ->
            ExportLogsHelper.appendLog("CaptureFragment -> photo processed on the device in $time ms", context)
        }
        view?.post { if (checks == null) resetCaptureState() else openSubmitScreen(checks) }
    }

    /**
     * Checks an image (JPEG or other encoded bytes) and adds it to the session: the document is
     * looked for (by the check detector, the card finder or the document detector) and, with
     * [autoCrop], the image is cropped to it; glare and, for a check with fraud detection, a screen
     * are looked for. Null when the image cannot be decoded.
     */
    private fun checkAndSave(
        context: Context,
        bytes: ByteArray,
        documentType: DocumentType,
        autoCrop: Boolean,
        isCard: Boolean
    ): ImageChecks? {
        val photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        if (photo == null) {
            LogHelper.e(TAG, "The captured photo could not be decoded")
            ExportLogsHelper.appendLog("CaptureFragment -> the captured photo could not be decoded", context)
            return null
        }
        val settings = TortavikLensHelper.getSettings()
        val isCheck = documentType == DocumentType.CHECK
        // The detector loads OpenCV before the photo is decoded into a Mat.
        val checkDetector = if (isCheck) obtainCheckDetector() else null
        val documentDetector = if (isCheck) null else obtainDocumentDetector(isCard)
        val encoded = MatOfByte(*bytes)
        val image = Imgcodecs.imdecode(encoded, Imgcodecs.IMREAD_COLOR)
        val document = checkDetector?.let { cropCheck(it, image) } ?: documentDetector?.cropImage(image)
        val documentDetected = document != null
        val glareDetected = settings.glareDetectionIsOn && ImageHelper.hasGlare(document ?: image)
        val lcdDetected = checkDetector != null && settings.fraudDetectionIsOn &&
            (checkDetector.getLCDProbabilities().first.firstOrNull() ?: 0f) >= LCD_PROBABILITY
        val isCropped = autoCrop && document != null
        val bitmap = (if (isCropped) document?.let(::toBitmap) else null) ?: photo
        listOfNotNull(encoded, image, document).forEach { it.release() }
        saveToSession(context, bitmap)?.let { DocumentHelper.setCaptureResult(it, documentDetected, isCropped) }
        return ImageChecks(isCropped, documentDetected, glareDetected, lcdDetected)
    }

    /** Saves an image and adds it to the session; returns the session's id. */
    private fun saveToSession(context: Context, bitmap: Bitmap): String? =
        addToSession(SaveBitmapTaskHelper(context, bitmap).doInBackground())

    /** Adds a file to the session, as the type the user chose; returns the session's id. */
    private fun addToSession(fileName: String): String? {
        // The type the user chose: photos of types without a processor of their own arrive as
        // receipts, but are uploaded as what they are.
        val session = SessionHelper.getSessionDocuments()?.first()
        session?.documentType = DocumentType.valueOf(documentTypeSelected.name).value
        SessionHelper.addToSession(fileName)
        return session?.sessionId
    }

    /** Crops the check out of a BGR photo; null when no check was found. */
    private fun cropCheck(detector: CheckDetectorContractImpl, input: Mat): Mat? {
        val cropped = Mat()
        val gray = Mat()
        val binarized = Mat()
        val found = detector.cropImage(
            input,
            cropped,
            gray,
            binarized,
            FloatArray(CROP_PROBABILITIES_SIZE),
            FloatArray(CROP_PROBABILITIES_SIZE)
        ) > 0
        gray.release()
        binarized.release()
        if (found && !cropped.empty()) return cropped
        cropped.release()
        return null
    }

    private fun toBitmap(image: Mat): Bitmap? {
        val output = MatOfByte()
        Imgcodecs.imencode(".jpg", image, output)
        val bytes = output.toArray()
        output.release()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /** The card finder (cards) or the document detector (other types), created at first use. */
    private fun obtainDocumentDetector(isCard: Boolean): DocumentDetector {
        (if (isCard) cardDetector else documentDetector)?.let { return it }
        val settings = TortavikLensHelper.getSettings()
        val detectorSettings = DocumentDetectorSettings(
            secretKey = null,
            gpuEnabled = TortavikLensHelper.deviceSupportGPU(),
            autoRotateIsOn = settings.autoRotateIsOn,
            autoCaptureIsOn = settings.autoCaptureIsOn,
            isFraudDetectionOn = settings.fraudDetectionIsOn,
            cleanBorderIsOn = settings.cleanBorderIsOn,
            autoSkewCorrectionIsOn = settings.autoSkewCorrectionIsOn,
            dewarpingIsOn = settings.dewarpingIsOn,
            softBinarizationIsOn = settings.softBinarizationIsOn,
            framesToFinish = settings.autoCaptureFrameConfidence,
            autoCaptureMarginRatio = settings.autoCaptureMarginRatio
        )
        return if (isCard) {
            DocumentDetector(detectorSettings, CardExtraction::findCard).also { cardDetector = it }
        } else {
            DocumentDetector(detectorSettings).also { documentDetector = it }
        }
    }

    /** The check detector, created at first use from the settings. */
    private fun obtainCheckDetector(): CheckDetectorContractImpl? {
        checkDetector?.let { return it }
        val context = context?.applicationContext ?: return null
        val settings = TortavikLensHelper.getSettings()
        val detector = CheckDetectorContractImpl(
            context,
            object : ExportLogs {
                override fun appendLog(msg: String) {
                    ExportLogsHelper.appendLog(msg, context)
                }
            },
            object : Logger {
                override fun d(tag: String, msg: String) {
                    LogHelper.d(tag, msg)
                }

                override fun e(tag: String, msg: String) {
                    LogHelper.e(tag, msg)
                }
            },
            CheckDetectorSettings(
                secretKey = null,
                gpuEnabled = TortavikLensHelper.deviceSupportGPU(),
                autoCaptureIsOn = settings.autoCaptureIsOn,
                framesToFinish = settings.autoCaptureFrameConfidence,
                autoCaptureMarginRatio = settings.autoCaptureMarginRatio,
                isFraudDetectionOn = settings.fraudDetectionIsOn
            )
        )
        checkDetector = detector
        return detector
    }

    /** Main thread: opens the submit screen for the image just added to the session. */
    @Suppress("DEPRECATION")
    private fun openSubmitScreen(checks: ImageChecks) {
        val activity = activity ?: return
        val intent = Intent(activity, SubmitActivity::class.java)
            .putExtra("blur_detected", false)
            .putExtra("blur_score", 0f)
            .putExtra("glare_detected", checks.glareDetected)
            .putExtra(ConfirmFragment.EXTRA_LCD_DETECTED, checks.lcdDetected)
            .putExtra("is_cropped", checks.isCropped)
            .putExtra("document_detected", checks.documentDetected)
            .putExtra("start_overall_time", startPreviewTime)
            .putExtra("start_process_time", startTimeForProcess)
        // Started from the activity so that its onActivityResult receives this request code.
        activity.startActivityForResult(intent, SUBMIT_REQUEST_CODE)
    }
}
