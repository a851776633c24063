package com.tortavik.lens.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.tortavik.lens.camera.extensions.isNightModeActive
import com.tortavik.lens.extrahelpers.ThemeHelper

/**
 * Material3 theme of the lens' Compose views: primary and secondary colours come from the
 * settings, in their dark variants when the context is in night mode.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val primary = Color(ThemeHelper.getPrimaryColorFromTortavikSettings(context))
    val secondary = Color(ThemeHelper.getSecondaryColorFromTortavikSettings(context))
    val colorScheme = if (context.isNightModeActive()) {
        darkColorScheme(primary = primary, secondary = secondary)
    } else {
        lightColorScheme(primary = primary, secondary = secondary)
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
