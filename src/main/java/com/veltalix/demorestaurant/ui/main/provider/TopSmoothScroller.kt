/*
 * Makes smooth scrolling end with the target view aligned to the top of the list, not just
 * scrolled into view.
 */
package com.veltalix.demorestaurant.ui.main.provider

import androidx.recyclerview.widget.LinearSmoothScroller

internal class TopSmoothScroller(activity: MainProviderActivity) : LinearSmoothScroller(activity) {
    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
