package com.veltalix.demorestaurant.util.ui

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/** Smoothly scrolls a list until the target item is in its middle. */
class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    /**
     * snapPreference is ignored. Example: box 0–1000 and view 100–300 give 500 - 200 = 300.
     */
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
        (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
}
