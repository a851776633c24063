package com.tortavik.lens.customviews.helpers

import android.view.View
import androidx.annotation.AnimRes
import com.tortavik.lens.R

/**
 * View and fragment-transition animations shared by the lens screens.
 */
object AnimationsHelper {

    /** Enter and exit animations of a fragment transaction. */
    enum class Animation(@AnimRes val enter: Int, @AnimRes val exit: Int) {
        APPEAR_FROM_RIGHT(R.anim.tortavik_lens_slide_in_right, R.anim.tortavik_lens_slide_out_left)
    }

    /** The new fragment slides in from the right while the old one leaves to the left. */
    @JvmField
    val APPEAR_FROM_RIGHT = Animation.APPEAR_FROM_RIGHT

    /**
     * Fades the view out over duration milliseconds. With isRemoveOnFinish the view ends GONE and
     * its alpha is restored, so making it VISIBLE again shows it at full opacity; otherwise it stays
     * in place, fully transparent.
     */
    @JvmStatic
    fun startFadeOutAnimation(view: View, duration: Long, isRemoveOnFinish: Boolean) {
        view.animate()
            .alpha(0f)
            .setDuration(duration)
            .withEndAction {
                if (isRemoveOnFinish) {
                    view.visibility = View.GONE
                    view.alpha = 1f
                }
            }
            .start()
    }
}
