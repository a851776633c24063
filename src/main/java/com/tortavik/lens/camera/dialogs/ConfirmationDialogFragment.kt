/*
 * Shows a yes/no question as a bottom sheet. Its background is tinted with the secondary theme
 * color, and its text and buttons get the custom font. The view binding is created in onCreateView
 * and cleared in onDestroyView. onViewCreated then styles the views, binds the two click handlers
 * and applies the font. A click is passed to the hosting activity when it implements
 * ConfirmationListener. The sheet closes only when that callback returns true.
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
import com.tortavik.lens.databinding.ConfirmDialogBinding
import com.tortavik.lens.extrahelpers.FontHelper
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.TortavikLensHelper

class ConfirmationDialogFragment : BottomSheetDialogFragment() {
    /**
     * Holds views only between onCreateView and onDestroyView. Outside that window it is null, so
     * every binding?. call does nothing.
     */
    private var binding: ConfirmDialogBinding? = null

    /**
     * Inside the click lambdas, this is the fragment, so each handler gets the dialog it must
     * dismiss.
     */
    private fun bindClickListeners() {
        binding?.yesButton?.let { button ->
            button.setOnClickListener { onYesButtonClicked(this, it) }
        }

        binding?.noButton?.let { button ->
            button.setOnClickListener { onNoButtonClicked(this, it) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ConfirmDialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the reference is dropped to stop holding destroyed
        // views.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no context (fragment detached), tinting and styling are skipped, but the click
        // listeners and font are still applied.
        context?.let { ctx ->

            // Wrap the dialog background so it can be tinted
            val dialogBackground = ContextCompat.getDrawable(
                ctx,
                R.drawable.background_dialogs_view_tortavik_lens
            )?.let { DrawableCompat.wrap(it) }

            dialogBackground?.let { background ->
                // Get secondary color
                val color = ThemeHelper.getSecondaryColorFromTortavikSettings(ctx)

                // Set background color
                DrawableCompat.setTint(background, color)
                binding?.dialogLayout?.background = background

                // Style the message and buttons
                binding?.let {
                    // Styling needs the message text and yes button. If either is null the let
                    // block is left and nothing is styled. The no button is passed without such a
                    // check.
                    ConfirmDialogStyler(
                        TortavikLensHelper.getSettings(),
                        ctx.isNightModeActive(),
                        it.messageText ?: return@let,
                        it.noButton,
                        it.yesButton ?: return@let
                    )
                }
            }
        }

        // Bind click listeners
        bindClickListeners()

        applyCustomFont()

    }

    // Applies the custom font to the dialog views
    private fun applyCustomFont() {
        FontHelper.applyCustomFont(binding?.root, null)
    }


    // Button click handlers: dismiss when the hosting activity accepts the choice
    private fun onYesButtonClicked(self: ConfirmationDialogFragment, view: View) {
        val parent = self.activity

        // If the activity does not implement the listener, the click does nothing and the sheet
        // stays open.
        if (parent is ConfirmationListener) {
            if (parent.onYesClick()) {
                // Allowing state loss lets the sheet close even when the click arrives after the
                // activity saved its state.
                self.dismissAllowingStateLoss()
            }
        }
    }

    private fun onNoButtonClicked(self: ConfirmationDialogFragment, view: View) {
        val parent = self.activity

        if (parent is ConfirmationListener) {
            if (parent.onNoClicked()) {
                self.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Each callback returns true to close the sheet, or false to keep it showing.
     */
    interface ConfirmationListener {
        /**
         * Handle on yes button clicked
         */
        fun onYesClick(): Boolean

        /**
         * Handle on no button clicked
         */
        fun onNoClicked(): Boolean
    }
}
