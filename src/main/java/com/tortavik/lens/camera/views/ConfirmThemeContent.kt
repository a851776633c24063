/*
 * Wraps the submit button in AppTheme so it is composed under that theme, passing its view,
 * fragment and typeface through unchanged.
 */
package com.tortavik.lens.camera.views

import android.graphics.Typeface

import androidx.compose.runtime.Composable

import androidx.compose.ui.platform.ComposeView

import com.tortavik.lens.ui.theme.AppTheme

class ConfirmThemeContent(
    private val view: ComposeView,
    private val fragment: ConfirmFragment,
    private val typeface: Typeface?
) {
    @Composable
    operator fun invoke() {
        AppTheme(
            content = { ConfirmSubmitButtonContent(view, fragment, typeface)() }
        )
    }
}
