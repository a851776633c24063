/*
 * Shows a bottom sheet, laid out from LcdDialogBinding, that offers only a retry and no way to
 * continue. It is tinted and styled like the other sheets and made non-cancelable. Its one button
 * asks the parent fragment, as an LcdDetectionListener, whether to retry, and only a true answer
 * logs the action and dismisses the sheet. No gallery counter change happens here, unlike the
 * retry paths of the other sheets.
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
import com.tortavik.lens.camera.extensions.isNightModeActive
import com.tortavik.lens.databinding.LcdDialogBinding
import com.tortavik.lens.extrahelpers.FontHelper
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.AnalyticsParams
import com.tortavik.lens.helpers.TortavikLensHelper

class LcdDetectedDialog : BottomSheetDialogFragment() {

    private var binding: LcdDialogBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LcdDialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let {ctx ->

            val backgroundTint = ContextCompat.getDrawable(ctx, R.drawable.background_dialogs_view_tortavik_lens)
                ?.let { DrawableCompat.wrap(it) }
            backgroundTint?.let {
                DrawableCompat.setTint(
                    backgroundTint,
                    ThemeHelper.getSecondaryColorFromTortavikSettings(ctx))
                binding?.container?.background = backgroundTint


                binding?.let { binding ->
                    // The only button is styled as the confirming one
                    ConfirmDialogStyler(
                        tortavikLensSettings = TortavikLensHelper.settings,
                        nightModeIsOn = ctx.isNightModeActive(),
                        messageText = binding.messageText,
                        okButton = binding.tryAgainButton,
                    )
                }
            }
        }

        // Back press and outside taps cannot close the sheet, so a retry that the parent accepts
        // is the only way out.
        isCancelable = false

        setupButtons()
        setupCustomFont()
    }

    private fun setupButtons() {
        // The parent is looked up when the button is clicked, not when it is wired.
        binding?.tryAgainButton?.setOnClickListener { view ->
            handleTryAgainClicked(this, view)
        }
    }

    private fun handleTryAgainClicked(
        lcdDetectedDialog: LcdDetectedDialog,
        @Suppress("UNUSED_PARAMETER") view: View?
    ) {
        val parentFragment = lcdDetectedDialog.parentFragment
        // If the parent does not implement the interface, the click does nothing and the
        // non-cancelable sheet stays open.
        if (parentFragment is LcdDetectionListener) {
            if (parentFragment.onTryAgainLCDDetectionClicked()) {
                AnalyticsHelper.log(
                    AnalyticsEvent.SUBMIT_LCD_ALERT_SHOW,
                    lcdDetectedDialog.context,
                    AnalyticsParams.ACTION,
                    "try_again"
                )

                // Does not throw if the host's state was already saved.
                lcdDetectedDialog.dismissAllowingStateLoss()
            }
        }
    }

    private fun setupCustomFont() {
        FontHelper.applyCustomFont(binding?.root, null)
    }

    interface LcdDetectionListener {
        fun onTryAgainLCDDetectionClicked(): Boolean
    }

}
