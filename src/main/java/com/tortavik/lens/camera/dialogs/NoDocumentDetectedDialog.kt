/*
 * Shows a bottom sheet saying no document was found, with a retry button and, when allowed, a
 * continue button. onViewCreated tints and styles the sheet, sets cancelability from the allow
 * flag and wires the buttons to the parent fragment as a NoDocumentDetectionListener. A click logs
 * its action and dismisses the sheet only when the listener returns true, and retry also lowers
 * the gallery counter. The flag lives in the arguments and must be set through
 * setAllowSubmitUndetectedDocsIsOn before the view is created.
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
import com.tortavik.lens.databinding.NoDocumentDialogBinding
import com.tortavik.lens.extrahelpers.FontHelper
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.TortavikLensHelper

class NoDocumentDetectedDialog : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; uses outside that span fall through the
     * safe calls.
     */
    private var binding: NoDocumentDialogBinding? = null

    /**
     * Read only in onViewCreated, so setAllowSubmitUndetectedDocsIsOn has to be called before the
     * view is created to take effect. Kept in the arguments, so a recreated sheet keeps it.
     */
    private var allowSubmitUndetectedDocs: Boolean
        get() = arguments?.getBoolean("allow_submit_undetected_docs", true) ?: true
        set(value) { arguments = Bundle().apply { putBoolean("allow_submit_undetected_docs", value) } }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = NoDocumentDialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a context or drawable the sheet keeps the layout's background and the styler is
        // skipped, but the buttons are still wired below.
        context?.let {ctx ->

            val backgroundTint = ContextCompat.getDrawable(ctx, R.drawable.background_dialogs_view_tortavik_lens)
                ?.let { DrawableCompat.wrap(it) }
            backgroundTint?.let {
                DrawableCompat.setTint(
                    backgroundTint,
                    ThemeHelper.getSecondaryColorFromTortavikSettings(ctx))
                binding?.container?.background = backgroundTint

                binding?.let {
                    ConfirmDialogStyler(
                        tortavikLensSettings = TortavikLensHelper.settings,
                        nightModeIsOn = ctx.isNightModeActive(),
                        messageText = it.messageText,
                        tryAgainButton = it.tryAgainButton,
                        okButton = it.okButton,
                    )
                }
            }


        }

        // With the flag off, the sheet cannot be cancelled and continue is hidden, so only a retry
        // accepted by the parent closes it.
        isCancelable = allowSubmitUndetectedDocs

        setupClickListeners()
        setupCustomFont()
    }

    private fun setupClickListeners() {
        // Null unless the parent fragment implements NoDocumentDetectionListener, and then neither
        // button does anything.
        val listener = (parentFragment as? NoDocumentDetectionListener)

        binding?.tryAgainButton?.setOnClickListener { view ->
            handleTryAgainClicked(listener, this, view)
        }

        // Only hides the button; with the flag on, the layout's own visibility is kept.
        if(!allowSubmitUndetectedDocs) binding?.okButton?.visibility = View.GONE
        binding?.okButton?.setOnClickListener { view ->
            handleOkClicked(listener, this, view)
        }
    }

    private fun handleTryAgainClicked(
        listener: NoDocumentDetectionListener?,
        noDocumentDetectedDialog: NoDocumentDetectedDialog,
        view: View
    ) {
        if (listener != null) {
            // A false return keeps the sheet open and logs nothing.
            if (listener.onTryAgainDocumentDetectionClicked()) {
                AnalyticsHelper.log(
                    AnalyticsEvent.SUBMIT_NO_DOCUMENT_ALERT_SHOW,
                    noDocumentDetectedDialog.context,
                    AnalyticsParams.ACTION,
                    "try_again"
                )

                // Only the retry path lowers the counter.
                GalleryCounterReducer.instance.reduceGalleryCounter()

                noDocumentDetectedDialog.dismissAllowingStateLoss()
            }
        }
    }

    private fun handleOkClicked(
        listener: NoDocumentDetectionListener?,
        noDocumentDetectedDialog: NoDocumentDetectedDialog,
        view: View
    ) {
        if (listener != null) {
            if (listener.onOkDocumentDetectionClicked()) {

                // Same event as retry, told apart by the action value.
                AnalyticsHelper.log(
                    AnalyticsEvent.SUBMIT_NO_DOCUMENT_ALERT_SHOW,
                    noDocumentDetectedDialog.context,
                    AnalyticsParams.ACTION,
                    "continue"
                )

                noDocumentDetectedDialog.dismissAllowingStateLoss()
            }
        }
    }

    private fun setupCustomFont() {
        FontHelper.applyCustomFont(binding?.root, null)
    }

    /**
     * Replaces the whole arguments Bundle. setArguments throws after the fragment is added and its
     * state saved, so call this before showing the sheet.
     */
    fun setAllowSubmitUndetectedDocsIsOn(isOn: Boolean) {
        this.allowSubmitUndetectedDocs = isOn
    }

    /**
     * A true return tells the sheet to log the choice and close, and false leaves it open.
     */
    interface NoDocumentDetectionListener {
        fun onTryAgainDocumentDetectionClicked(): Boolean
        fun onOkDocumentDetectionClicked(): Boolean
    }

}
