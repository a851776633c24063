package com.tortavik.lens.helpers

import androidx.fragment.app.FragmentActivity

/**
 * Screen size in pixels, from the activity's display metrics.
 */
object ScreenHelper {
    @JvmStatic
    fun getScreenWidth(activity: FragmentActivity): Int = activity.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(activity: FragmentActivity): Int = activity.resources.displayMetrics.heightPixels
}
