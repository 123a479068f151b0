/*
 * Calls doTouch on a touch event, then ignores touches for 500 ms; returning false leaves every
 * event unconsumed.
 */
package com.veltalix.demorestaurant.util.ui

import android.view.MotionEvent
import android.view.View

abstract class DebouncingOnTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (enabled) {
            enabled = false
            v?.postDelayed(ENABLE_AGAIN, 500)
            doTouch(v)
        }
        return false
    }

    abstract fun doTouch(v: View?)

    companion object {
        // Shared by all instances, and kept apart from the click listener's flag.
        var enabled = true

        private val ENABLE_AGAIN = Runnable { enabled = true }
    }
}
