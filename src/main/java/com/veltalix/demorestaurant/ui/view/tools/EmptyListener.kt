/*
 * Callback for the empty-state retry action, which receives a phone string.
 */
package com.veltalix.demorestaurant.ui.view.tools

interface EmptyListener {
    fun onCheckAgainClicked(phone: String)
}
