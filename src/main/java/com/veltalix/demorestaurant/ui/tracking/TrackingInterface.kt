package com.veltalix.demorestaurant.ui.tracking

/**
 * Capabilities and actions that a tracking screen exposes to its child parts.
 */
interface TrackingInterface {
    val isAllowCancel: Boolean
    val isAllowChat: Boolean
    val isAllowContactUs: Boolean
    val isShowMap: Boolean
    fun onCancelSelected()
    fun onContactUsSelected()
}
