/*
 * Renders the submit button's label, reading the string resource and the font colour through the
 * hosting ComposeView's resources and context.
 */
package com.tortavik.lens.camera.views

import android.graphics.Typeface

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontFamily

import com.tortavik.lens.R
import com.tortavik.lens.extrahelpers.ThemeHelper

class ConfirmSubmitLabelContent(
    private val view: ComposeView,
    private val typeface: Typeface?
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = view.resources.getString(R.string.tortavik_lens_submit),
            color = Color(ThemeHelper.getSubmitButtonFontColor(view.context)),
            fontFamily = typeface?.let { FontFamily(it) }
        )
    }
}
