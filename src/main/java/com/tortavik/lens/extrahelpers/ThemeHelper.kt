package com.tortavik.lens.extrahelpers

import android.content.Context
import android.graphics.Color
import com.tortavik.lens.camera.extensions.isNightModeActive
import com.tortavik.lens.helpers.TortavikLensHelper

/**
 * Colours of the lens UI, read from the settings on every call. Each colour has a light and a
 * dark setting; the dark one is used while the context is in night mode. A blank setting falls
 * back to the settings' own default.
 */
object ThemeHelper {

    /** Lets Java-style callers write ThemeHelper.instance. */
    val instance: ThemeHelper
        get() = this

    fun getPrimaryColorFromTortavikSettings(context: Context): Int {
        val settings = TortavikLensHelper.settings
        return if (context.isNightModeActive()) {
            parse(settings.primaryDarkColor, "#ADC6FF")
        } else {
            parse(settings.primaryColor, "#005AC1")
        }
    }

    fun getSecondaryColorFromTortavikSettings(context: Context): Int {
        val settings = TortavikLensHelper.settings
        return if (context.isNightModeActive()) {
            parse(settings.secondaryDarkColor, "#3F4759")
        } else {
            parse(settings.secondaryColor, "#DBE2F9")
        }
    }

    fun getSubmitButtonBackgroundColor(context: Context): Int {
        val settings = TortavikLensHelper.settings
        return if (context.isNightModeActive()) {
            parse(settings.submitButtonBackgroundColorDark, "#005AC1")
        } else {
            parse(settings.submitButtonBackgroundColor, "#005AC1")
        }
    }

    fun getSubmitButtonBorderColor(context: Context): Int {
        val settings = TortavikLensHelper.settings
        return if (context.isNightModeActive()) {
            parse(settings.submitButtonBorderColorDark, "#005AC1")
        } else {
            parse(settings.submitButtonBorderColor, "#005AC1")
        }
    }

    fun getSubmitButtonFontColor(context: Context): Int {
        val settings = TortavikLensHelper.settings
        return if (context.isNightModeActive()) {
            parse(settings.submitButtonFontColorDark, "#FFFFFF")
        } else {
            parse(settings.submitButtonFontColor, "#FFFFFF")
        }
    }

    private fun parse(color: String?, fallback: String): Int =
        Color.parseColor(if (color.isNullOrBlank()) fallback else color)
}
