package com.tortavik.lens.camera.dialogs

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.Button
import android.widget.TextView
import com.tortavik.lens.helpers.TortavikLensSettings

/**
 * Applies the settings' dialog colours to a warning sheet as soon as it is constructed: the
 * message colour, the text colour of the left ("try again") button, and the background and text
 * colours of the right (confirming) button. The dark settings are used when nightModeIsOn. A colour
 * that is not set leaves the layout's styling in place.
 */
class ConfirmDialogStyler(
    tortavikLensSettings: TortavikLensSettings,
    nightModeIsOn: Boolean,
    messageText: TextView,
    tryAgainButton: Button? = null,
    okButton: Button
) {
    private val messageColor: String? =
        if (nightModeIsOn) tortavikLensSettings.dialogMessageColorDark else tortavikLensSettings.dialogMessageColor

    init {
        val leftTextColor =
            if (nightModeIsOn) tortavikLensSettings.dialogLeftButtonTextColorDark else tortavikLensSettings.dialogLeftButtonTextColor
        val rightBackgroundColor =
            if (nightModeIsOn) tortavikLensSettings.dialogRightButtonBackgroundColorDark else tortavikLensSettings.dialogRightButtonBackgroundColor
        val rightTextColor =
            if (nightModeIsOn) tortavikLensSettings.dialogRightButtonTextColorDark else tortavikLensSettings.dialogRightButtonTextColor

        setMessageColor(messageText)
        tryAgainButton?.let { button ->
            leftTextColor.toColor()?.let { button.setTextColor(it) }
        }
        rightBackgroundColor.toColor()?.let { okButton.backgroundTintList = ColorStateList.valueOf(it) }
        rightTextColor.toColor()?.let { okButton.setTextColor(it) }
    }

    /** Gives another text of the sheet (e.g. a subtitle) the message colour, if one is set. */
    fun setMessageColor(textView: TextView) {
        messageColor.toColor()?.let { textView.setTextColor(it) }
    }

    private fun String?.toColor(): Int? = if (isNullOrBlank()) null else Color.parseColor(this)
}
