package com.tortavik.lens.camera.views

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import com.tortavik.lens.camera.dialogs.GlareDetectedDialog
import com.tortavik.lens.camera.dialogs.ImageSizeDialog
import com.tortavik.lens.camera.dialogs.LcdDetectedDialog
import com.tortavik.lens.camera.dialogs.NoDocumentDetectedDialog
import com.tortavik.lens.camera.extensions.isNightModeActive
import com.tortavik.lens.camera.listener.DocumentProcessingListener
import com.tortavik.lens.databinding.FragmentConfirmBinding
import com.tortavik.lens.extrahelpers.FontHelper
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import java.io.File

/**
 * Confirm screen of a capture: shows the captured image with a submit button. Submitting first
 * goes through the warnings the capture's flags and the settings call for (LCD screen, glare, no
 * document, image too large), one sheet at a time; "continue" on a sheet moves on to the next
 * warning and finally saves through the host activity's DocumentProcessingListener, while
 * "try again" drops the image from the session and returns to the capture screen.
 */
class ConfirmFragment : Fragment(),
    GlareDetectedDialog.GlareDetectionListener,
    NoDocumentDetectedDialog.NoDocumentDetectionListener,
    LcdDetectedDialog.LcdDetectionListener,
    ImageSizeDialog.ImageSizeListener {

    companion object {
        private const val TAG = "ConfirmFragment"

        private const val ARG_IMG_POSITION = "img_position"
        private const val ARG_IS_BLURRED = "is_blurred"
        private const val ARG_BLUR_SCORE = "blur_score"
        private const val ARG_IS_LIGHT = "is_light"
        private const val ARG_IS_CROPPED = "is_cropped"
        private const val ARG_IS_DOCUMENT = "is_document"
        private const val ARG_START_PREVIEW_TIME = "start_preview_time"
        private const val ARG_START_PROCESS_TIME = "start_process_time"

        /**
         * Boolean extra of the host activity's intent: the capture looks like a photo of a screen.
         */
        const val EXTRA_LCD_DETECTED = "lcd_detected"

        private const val LCD_DIALOG_TAG = "lcd_detected"
        private const val GLARE_DIALOG_TAG = "glare_detected"
        private const val NO_DOCUMENT_DIALOG_TAG = "no_document_detected"
        private const val IMAGE_SIZE_DIALOG_TAG = "image_size"

        /**
         * @param imgPosition index of the image in the session document's files; a negative value
         * means the last (most recent) one.
         * @param isLight whether glare was detected on the image.
         * @param isDocument whether a document was detected on the image.
         * @param startPreviewTime when the capture started (ms since the epoch).
         * @param startProcessTime when the image processing started (ms since the epoch).
         */
        fun createConfirmCropFragment(
            imgPosition: Int,
            isBlurred: Boolean,
            blurScore: Float,
            isLight: Boolean,
            isCropped: Boolean,
            isDocument: Boolean,
            startPreviewTime: Long,
            startProcessTime: Long
        ): ConfirmFragment {
            val fragment = ConfirmFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_IMG_POSITION, imgPosition)
                putBoolean(ARG_IS_BLURRED, isBlurred)
                putFloat(ARG_BLUR_SCORE, blurScore)
                putBoolean(ARG_IS_LIGHT, isLight)
                putBoolean(ARG_IS_CROPPED, isCropped)
                putBoolean(ARG_IS_DOCUMENT, isDocument)
                putLong(ARG_START_PREVIEW_TIME, startPreviewTime)
                putLong(ARG_START_PROCESS_TIME, startProcessTime)
            }
            return fragment
        }
    }

    private var binding: FragmentConfirmBinding? = null

    /** Warnings the user has already answered with "continue" during this submit. */
    private val acceptedWarnings = mutableSetOf<String>()

    private val isLight: Boolean get() = requireArguments().getBoolean(ARG_IS_LIGHT)
    private val isDocument: Boolean get() = requireArguments().getBoolean(ARG_IS_DOCUMENT)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentConfirmBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        val settings = TortavikLensHelper.settings
        val ctx = requireContext()

        val background: String? = if (ctx.isNightModeActive()) {
            settings.backgroundDarkColorConfirmationScreen
        } else {
            settings.backgroundColorConfirmationScreen
        }
        if (!background.isNullOrBlank()) {
            binding.root.setBackgroundColor(Color.parseColor(background))
        }

        imageFile()?.let { file ->
            binding.confirmImage.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
        }

        val typeface = FontHelper.getCustomTypeface(ctx)
        val composeView = binding.submitButton
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            ConfirmThemeContent(composeView, this@ConfirmFragment, typeface)()
        }

        val args = requireArguments()
        val now = System.currentTimeMillis()
        LogHelper.d(
            TAG,
            "image ${args.getInt(ARG_IMG_POSITION)} blurred=${args.getBoolean(ARG_IS_BLURRED)} " +
                "(${args.getFloat(ARG_BLUR_SCORE)}) glare=$isLight cropped=${args.getBoolean(ARG_IS_CROPPED)} " +
                "document=$isDocument; capture to confirm ${now - args.getLong(ARG_START_PREVIEW_TIME)} ms, " +
                "processing ${now - args.getLong(ARG_START_PROCESS_TIME)} ms"
        )
    }

    /**
     * Called by the submit button. Shows the first pending warning, or saves when none is left.
     */
    fun onSubmitClick() {
        acceptedWarnings.clear()
        showNextWarningOrSave()
    }

    private fun showNextWarningOrSave() {
        val settings = TortavikLensHelper.settings
        when {
            settings.showLCDIsNotAllowed && isLcdDetected() ->
                LcdDetectedDialog().show(childFragmentManager, LCD_DIALOG_TAG)

            settings.glareDetectionIsOn && isLight && GLARE_DIALOG_TAG !in acceptedWarnings ->
                GlareDetectedDialog().apply {
                    setAllowSubmitUndetectedDocsIsOn(settings.allowSubmitUndetectedDocsIsOn)
                }.show(childFragmentManager, GLARE_DIALOG_TAG)

            settings.showNoDocumentDetectedWarning && !isDocument &&
                NO_DOCUMENT_DIALOG_TAG !in acceptedWarnings ->
                NoDocumentDetectedDialog().apply {
                    setAllowSubmitUndetectedDocsIsOn(settings.allowSubmitUndetectedDocsIsOn)
                }.show(childFragmentManager, NO_DOCUMENT_DIALOG_TAG)

            isImageTooLarge() && IMAGE_SIZE_DIALOG_TAG !in acceptedWarnings ->
                ImageSizeDialog().show(childFragmentManager, IMAGE_SIZE_DIALOG_TAG)

            else -> (activity as? DocumentProcessingListener)?.onSaveDocument()
        }
    }

    private fun isLcdDetected(): Boolean =
        activity?.intent?.getBooleanExtra(EXTRA_LCD_DETECTED, false) ?: false

    /** True when the image file is larger than settings.originalImageMaxSizeInMB. */
    private fun isImageTooLarge(): Boolean {
        val maxSizeInMB = TortavikLensHelper.settings.originalImageMaxSizeInMB?.toDouble() ?: return false
        val file = imageFile() ?: return false
        return file.length() > maxSizeInMB * 1024 * 1024
    }

    /** The session files of the (single) session document. */
    private fun sessionFiles(): List<String> =
        SessionHelper.getSessionDocuments()?.firstOrNull()?.files ?: emptyList()

    /** Position of this screen's image in the session files, or -1 when there is none. */
    private fun imagePosition(): Int {
        val files = sessionFiles()
        val position = requireArguments().getInt(ARG_IMG_POSITION)
        return if (position in files.indices) position else files.lastIndex
    }

    private fun imageFile(): File? {
        val position = imagePosition()
        if (position < 0) return null
        return FilesHelper.getFileByName(requireContext(), sessionFiles()[position])
    }

    /** Drops the image from the session and goes back to the capture screen. */
    private fun tryAgain(): Boolean {
        val position = imagePosition()
        if (position >= 0) {
            SessionHelper.removeFromSession(position)
        }
        activity?.let {
            it.setResult(Activity.RESULT_CANCELED)
            it.finish()
        }
        return true
    }

    /** Accepts the warning shown under tag and continues the submit. */
    private fun continueAfter(tag: String): Boolean {
        acceptedWarnings.add(tag)
        showNextWarningOrSave()
        return true
    }

    override fun onTryAgainGlareDetectionClicked(): Boolean = tryAgain()

    override fun onOkGlareDetectionClicked(): Boolean = continueAfter(GLARE_DIALOG_TAG)

    override fun onTryAgainDocumentDetectionClicked(): Boolean = tryAgain()

    override fun onOkDocumentDetectionClicked(): Boolean = continueAfter(NO_DOCUMENT_DIALOG_TAG)

    override fun onTryAgainLCDDetectionClicked(): Boolean = tryAgain()

    override fun onTryAgainImageSizeClicked(): Boolean = tryAgain()

    override fun onOkImageSizeClicked(): Boolean = continueAfter(IMAGE_SIZE_DIALOG_TAG)
}
