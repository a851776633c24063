package com.tortavik.lens.extrahelpers

import android.content.Context
import android.graphics.Color
import com.tortavik.lens.camera.extensions.isNightModeActive
import com.tortavik.lens.helpers.TortavikLensHelper

/**
 * Colours of the lens UI, read from the settings on every call. Each colour has a light and a
 * dark setting; the dark one is used while the context is in night mode.
 */
object ThemeHelper {

    fun getPrimaryColorFromTortavikSettings(context: Context): Int = with(TortavikLensHelper.settings) {
        pick(context, primaryColor, primaryDarkColor)
    }

    fun getSecondaryColorFromTortavikSettings(context: Context): Int = with(TortavikLensHelper.settings) {
        pick(context, secondaryColor, secondaryDarkColor)
    }

    fun getSubmitButtonBackgroundColor(context: Context): Int = with(TortavikLensHelper.settings) {
        pick(context, submitButtonBackgroundColor, submitButtonBackgroundColorDark)
    }

    fun getSubmitButtonBorderColor(context: Context): Int = with(TortavikLensHelper.settings) {
        pick(context, submitButtonBorderColor, submitButtonBorderColorDark)
    }

    fun getSubmitButtonFontColor(context: Context): Int = with(TortavikLensHelper.settings) {
        pick(context, submitButtonFontColor, submitButtonFontColorDark)
    }

    private fun pick(context: Context, light: String, dark: String): Int =
        Color.parseColor(if (context.isNightModeActive()) dark else light)
}
