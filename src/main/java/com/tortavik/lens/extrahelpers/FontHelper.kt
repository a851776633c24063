package com.tortavik.lens.extrahelpers

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.tortavik.lens.helpers.TortavikLensHelper

/**
 * Applies the custom font of the settings (settings.font) to the lens UI. The setting names
 * either a font resource of the app (e.g. "my_font" for res/font/my_font.ttf) or a font file in
 * the app's assets (e.g. "fonts/MyFont.ttf"). A blank setting, or one that names no font, leaves
 * the views unchanged.
 */
object FontHelper {

    /**
     * Sets the font on every TextView (buttons included) in the tree under root, keeping each
     * view's bold/italic style. A non-null typeface is used instead of the settings' font; null
     * means the settings' font.
     */
    @JvmStatic
    fun applyCustomFont(root: View?, typeface: Typeface?) {
        if (root == null) return
        val font = typeface ?: getCustomTypeface(root.context) ?: return
        applyToTree(root, font)
    }

    /**
     * The typeface the settings' font names, or null when the setting is blank or names no font.
     */
    @JvmStatic
    fun getCustomTypeface(context: Context): Typeface? {
        val fontName: String? = TortavikLensHelper.settings.font
        if (fontName.isNullOrBlank()) return null

        val resourceId = context.resources.getIdentifier(fontName, "font", context.packageName)
        if (resourceId != 0) {
            return ResourcesCompat.getFont(context, resourceId)
        }
        // Typeface.createFromAsset throws when the asset does not exist.
        return runCatching { Typeface.createFromAsset(context.assets, fontName) }.getOrNull()
    }

    private fun applyToTree(view: View, font: Typeface) {
        if (view is TextView) {
            view.setTypeface(font, view.typeface?.style ?: Typeface.NORMAL)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyToTree(view.getChildAt(i), font)
            }
        }
    }
}
