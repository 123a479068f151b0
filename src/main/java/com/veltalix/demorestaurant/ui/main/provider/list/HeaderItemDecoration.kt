/*
 * Runs the action with the view after every layout; the listener stays attached.
 */
package com.veltalix.demorestaurant.ui.main.provider.list

import android.view.View

fun View.doOnEachNextLayout(action: (view: View) -> Unit) {
    addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
        action(view)
    }
}
