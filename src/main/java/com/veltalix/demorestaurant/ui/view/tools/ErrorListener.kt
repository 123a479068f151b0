/*
 * Callback for the error-state retry action, which receives a phone string.
 */
package com.veltalix.demorestaurant.ui.view.tools

interface ErrorListener {
    fun onTryAgainClicked(phone: String)
}
