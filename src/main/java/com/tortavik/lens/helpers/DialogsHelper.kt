package com.tortavik.lens.helpers

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.AlertDialog
import com.tortavik.lens.helpers.databinding.DialogCustomLayoutBinding

/**
 * Information dialogs shown over a lens activity. Each call shows the dialog and returns it, so
 * the caller can dismiss it later.
 */
object DialogsHelper {

    /**
     * A dialog with a title, a body and one button, drawn with the lens' dialog_custom_layout.
     * The button closes the dialog, then runs onClick.
     */
    @JvmStatic
    fun showInfo(
        activity: Activity,
        title: String,
        body: String,
        button: String,
        onClick: () -> Unit
    ): AlertDialog {
        val binding = DialogCustomLayoutBinding.inflate(activity.layoutInflater)
        binding.dialogTitle.text = title
        binding.dialogMessage.text = body
        binding.dialogButton.text = button

        val dialog = AlertDialog.Builder(activity)
            .setView(binding.root)
            .create()
        // The layout draws its own rounded background.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding.dialogButton.setOnClickListener {
            dialog.dismiss()
            onClick()
        }
        dialog.show()
        return dialog
    }

    /**
     * A dialog with a title, a body and two buttons. Each button closes the dialog and runs its
     * callback; closing the dialog otherwise (back key, touch outside) runs onCancel.
     */
    @JvmStatic
    fun showInfo(
        activity: Activity,
        title: String,
        body: String,
        positiveButton: String,
        onPositive: () -> Unit,
        negativeButton: String,
        onNegative: () -> Unit,
        onCancel: () -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(body)
            .setPositiveButton(positiveButton) { _, _ -> onPositive() }
            .setNegativeButton(negativeButton) { _, _ -> onNegative() }
            .setOnCancelListener { onCancel() }
            .create()
        dialog.show()
        return dialog
    }
}
