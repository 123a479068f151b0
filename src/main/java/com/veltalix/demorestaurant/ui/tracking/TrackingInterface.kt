/*
 * Declares four Boolean capability queries and two selection callbacks that a tracking screen
 * implements.
 */
package com.veltalix.demorestaurant.ui.tracking

interface TrackingInterface {
    fun isAllowCancel(): Boolean
    fun isAllowChat(): Boolean
    fun isAllowContactUs(): Boolean
    fun isShowMap(): Boolean
    fun onCancelSelected()
    fun onContactUsSelected()
}
