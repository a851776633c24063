/*
 * Draws the confirm screen's submit button in Compose. The corner radius comes from the library
 * settings in dp, and the background and 2 dp border colours come from ThemeHelper using the
 * hosting view's context. A click goes through ConfirmSubmitClickAction to the fragment, and the
 * label is drawn by ConfirmSubmitLabelContent.
 */
package com.tortavik.lens.camera.views

import android.graphics.Typeface

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp

import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.TortavikLensHelper

class ConfirmSubmitButtonContent(
    private val view: ComposeView,
    private val fragment: ConfirmFragment,
    private val typeface: Typeface?
) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = ConfirmSubmitClickAction(fragment),
            shape =  RoundedCornerShape(TortavikLensHelper.getSettings().submitButtonCornerRadius.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(ThemeHelper.getSubmitButtonBackgroundColor(view.context)),
            ),
            border = BorderStroke(2.dp, Color(ThemeHelper.getSubmitButtonBorderColor(view.context))),
            content = { ConfirmSubmitLabelContent(view, typeface)(this) }
        )
    }
}
