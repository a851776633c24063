/*
 * Shows a bottom sheet about image size with a retry button and an optional continue button.
 * onViewCreated tints the sheet and styles its texts and buttons. It then wires the buttons to the
 * parent fragment as an ImageSizeListener, and each click closes the sheet only when the listener
 * returns true. Unlike the other sheets it logs no analytics. Whether continue is offered comes
 * from the global settings rather than from arguments, so it cannot be set per sheet.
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
import com.tortavik.lens.databinding.ImageSizeDialogBinding
import com.tortavik.lens.extrahelpers.FontHelper
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.TortavikLensHelper

class ImageSizeDialog : BottomSheetDialogFragment() {

    private var binding: ImageSizeDialogBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ImageSizeDialogBinding.inflate(inflater, container, false)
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


                binding?.let {binding ->
                    val confirmDialogStyler = ConfirmDialogStyler(
                        tortavikLensSettings = TortavikLensHelper.settings,
                        nightModeIsOn = ctx.isNightModeActive(),
                        messageText = binding.messageText,
                        tryAgainButton = binding.tryAgainButton,
                        okButton = binding.okButton,
                    )
                    // The subtitle gets the same message colour treatment as messageText, which is
                    // handed to the styler.
                    confirmDialogStyler.setMessageColor(binding.subtitleText)
                }
            }
        }

        // Runs even when no context or drawable was available, so the buttons work without the
        // tint and styling.
        setupButtons()
        setupCustomFont()
    }

    private fun setupButtons() {
        // Null when the parent fragment does not implement ImageSizeListener, and clicks then
        // leave the sheet open.
        val listener = (parentFragment as? ImageSizeListener)

        binding?.tryAgainButton?.setOnClickListener { view ->
            handleTryAgainClicked(listener, this, view)
        }
        binding?.okButton?.setOnClickListener { view ->
            handleOkClicked(listener, this, view)
        }

        // Only hides the button; when the setting is on, the layout's own visibility stands.
        // isCancelable is never changed here, so back or an outside tap can still close the sheet
        // without any listener call.
        if(!TortavikLensHelper.settings.allowSubmitLowQualityDocsIsOn) binding?.okButton?.visibility = View.GONE
    }

    private fun handleTryAgainClicked(
        listener: ImageSizeListener?,
        imageSizeDialog: ImageSizeDialog,
        view: View
    ) {
        if (listener != null) {
            if (listener.onTryAgainImageSizeClicked()) {
                // Only the retry path lowers the counter, before the sheet closes.
                GalleryCounterReducer.instance.reduceGalleryCounter()

                imageSizeDialog.dismissAllowingStateLoss()
            }
        }
    }

    private fun handleOkClicked(
        listener: ImageSizeListener?,
        imageSizeDialog: ImageSizeDialog,
        view: View
    ) {
        if (listener != null) {
            if (listener.onOkImageSizeClicked()) {
                // A false return keeps the sheet open.
                imageSizeDialog.dismissAllowingStateLoss()
            }
        }
    }

    private fun setupCustomFont() {
        FontHelper.applyCustomFont(binding?.root, null)
    }

    interface ImageSizeListener {
        fun onTryAgainImageSizeClicked(): Boolean
        fun onOkImageSizeClicked(): Boolean
    }

}
