package com.tortavik.lens.customviews.contentFragment

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.tortavik.lens.R
import com.tortavik.lens.customviews.helpers.AnimationsHelper

/**
 * An activity that shows one content fragment at a time in the view with id
 * R.id.tortavik_lens_lyt_content, which the subclass's layout must contain, and offers a
 * progress overlay.
 *
 * hasOngoingProcesses() is deliberately not declared here: in SubmitActivity the line
 * "companion object" followed by "override fun hasOngoingProcesses()" parses as a companion object
 * named `override` and a plain fun hasOngoingProcesses(), which would not compile if this class
 * declared that function.
 */
abstract class BaseContentActivity : AppCompatActivity() {

    abstract fun showProgress(titleId: Int)

    abstract fun showProgress(title: String)

    abstract fun showProgress()

    abstract fun hideProgress()

    /** The screen's tab bar, or null when it has none. */
    abstract fun getTabLayout(): TabLayout?

    abstract fun getApplicationFragment(): Application

    /**
     * Replaces the content container's fragment with fragment, playing animation.
     */
    fun startFragment(fragment: Fragment, animation: AnimationsHelper.Animation) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(animation.enter, animation.exit)
            .replace(R.id.tortavik_lens_lyt_content, fragment)
            .commit()
    }
}
