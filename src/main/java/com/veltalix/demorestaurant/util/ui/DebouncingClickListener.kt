/*
 * Runs doClick for a click, then ignores further clicks for millis milliseconds, 800 by default.
 */
package com.veltalix.demorestaurant.util.ui

import android.view.View

abstract class DebouncingClickListener
@JvmOverloads constructor(
    val millis: Long = 800L
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (enabled) {
            enabled = false
            v.postDelayed(ENABLE_AGAIN, millis)
            doClick(v)
        }
    }

    abstract fun doClick(v: View)

    companion object {
        // Shared by every instance, so one click blocks all these listeners until it is
        // re-enabled.
        var enabled = true

        private val ENABLE_AGAIN = Runnable { enabled = true }
    }
}
