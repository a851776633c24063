/*
 * Turns a ConfirmFragment into a no-argument click callback that calls its onSubmitClick.
 */
package com.tortavik.lens.camera.views

class ConfirmSubmitClickAction(private val fragment: ConfirmFragment) : () -> Unit {
    override fun invoke() {
        fragment.onSubmitClick()
    }
}
