/*
 * Shows a bottom sheet about glare that lets the user retake or, when allowed, continue.
 * onCreateView inflates the binding, onViewCreated tints and styles the sheet and wires both
 * buttons, and onDestroyView drops the binding. Each click goes to the parent fragment as a
 * GlareDetectionListener, and the choice is logged and the sheet dismissed only when that call
 * returns true. The allow flag, held in the arguments, decides whether the continue button shows
 * and whether back or an outside tap can close the sheet.
 */
package com.tortavik.lens.camera.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tortavik.lens.R
import com.tortavik.lens.camera.dialogs.base.GalleryCounterReducer
import com.tortavik.lens.camera.extensions.isNightModeActive
import com.tortavik.lens.databinding.GlareDialogBinding
import com.tortavik.lens.extrahelpers.FontHelper
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.TortavikLensHelper

class GlareDetectedDialog : BottomSheetDialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; every later use goes through a safe
     * call.
     */
    private var binding: GlareDialogBinding? = null

    /**
     * Defaults to true and is only read in onViewCreated; set it before the view is created.
     * Kept in the arguments, so a sheet recreated on rotation or restore keeps it.
     */
    private var allowSubmitUndetectedDocs: Boolean
        get() = arguments?.getBoolean("allow_submit_undetected_docs", true) ?: true
        set(value) { arguments = Bundle().apply { putBoolean("allow_submit_undetected_docs", value) } }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = GlareDialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.apply {
            this.documentDetectedText.setText(R.string.tortavik_lens_crop_confirm_fragment_glare_detected_text)

            context?.let {ctx ->
                val backgroundTint = ContextCompat.getDrawable(ctx, R.drawable.background_dialogs_view_tortavik_lens)?.let { DrawableCompat.wrap(it) }
                // Without the drawable nothing is tinted and ConfirmDialogStyler is not built, so
                // the layout's own background and button look stay.
                backgroundTint?.let {
                    DrawableCompat.setTint(
                        backgroundTint,
                        ThemeHelper.getSecondaryColorFromTortavikSettings(ctx)
                    )
                    this.container.background = backgroundTint

                    ConfirmDialogStyler(
                        tortavikLensSettings = TortavikLensHelper.settings,
                        nightModeIsOn = ctx.isNightModeActive(),
                        messageText = this.documentDetectedText,
                        tryAgainButton = this.tryAgainButton,
                        okButton = this.okButton,
                    )
                }
            }

            // With the flag off, back press and outside taps cannot close the sheet and continue
            // is hidden, so only a retry accepted by the parent closes it.
            isCancelable = allowSubmitUndetectedDocs

            setupViews(this)
            setupCustomFont()
        }

    }

    private fun setupViews(binding: GlareDialogBinding) {
        // Read once from the parent fragment. If the parent does not implement the interface this
        // is null and both buttons do nothing.
        val listener = (parentFragment as? GlareDetectionListener)

        binding.tryAgainButton.setOnClickListener { view ->
            handleTryAgainClicked(listener, this, view)
        }

        // Visibility is set in both cases, so a true flag makes the button visible whatever the
        // layout says.
        binding.okButton.visibility = if(allowSubmitUndetectedDocs) View.VISIBLE else View.GONE
        binding.okButton.setOnClickListener { view ->
            handleOkClicked(listener, this, view)
        }
    }

    private fun setupCustomFont() {
        FontHelper.applyCustomFont(binding?.root, null)
    }

    private fun handleTryAgainClicked(
        listener: GlareDetectionListener?,
        glareDetectedDialog: GlareDetectedDialog,
        view: View
    ) {
        if (listener != null) {
            // A false return keeps the sheet open with nothing logged, so the parent can refuse
            // the choice.
            if (listener.onTryAgainGlareDetectionClicked()) {
                AnalyticsHelper.log(
                    AnalyticsEvent.SUBMIT_GLARE_ALERT_SHOW,
                    glareDetectedDialog.context,
                    AnalyticsParams.ACTION,
                    "try_again"
                )

                // Only the retry path calls this; continuing leaves the counter untouched.
                GalleryCounterReducer.instance.reduceGalleryCounter()

                // Unlike dismiss, this does not throw when the host's state has already been
                // saved.
                glareDetectedDialog.dismissAllowingStateLoss()
            }
        }
    }

    private fun handleOkClicked(
        listener: GlareDetectionListener?,
        glareDetectedDialog: GlareDetectedDialog,
        view: View
    ) {
        if (listener != null) {
            if (listener.onOkGlareDetectionClicked()) {
                AnalyticsHelper.log(
                    AnalyticsEvent.SUBMIT_GLARE_ALERT_SHOW,
                    glareDetectedDialog.context,
                    AnalyticsParams.ACTION,
                    "continue"
                )

                glareDetectedDialog.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Writes a new arguments Bundle. Fragment.setArguments throws once the fragment is added and
     * its state saved, so call this before showing the sheet.
     */
    fun setAllowSubmitUndetectedDocsIsOn(isOn: Boolean) {
        this.allowSubmitUndetectedDocs = isOn
    }

    /**
     * Each method returns true when the parent accepts the choice and the sheet should log it and
     * close.
     */
    interface GlareDetectionListener {
        fun onTryAgainGlareDetectionClicked(): Boolean
        fun onOkGlareDetectionClicked(): Boolean
    }

}
