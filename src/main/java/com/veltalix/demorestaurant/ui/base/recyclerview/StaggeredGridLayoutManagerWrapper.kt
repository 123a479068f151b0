package com.veltalix.demorestaurant.ui.base.recyclerview

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import timber.log.Timber

/**
 * StaggeredGridLayoutManager that logs and swallows exceptions from layout rather than crashing
 * (like FlexboxLayoutManagerWrapper beside it).
 */
class StaggeredGridLayoutManagerWrapper(spanCount: Int, orientation: Int) :
    StaggeredGridLayoutManager(spanCount, orientation) {

    /**
     * Only IndexOutOfBoundsException is caught. That layout pass is abandoned after logging, and
     * any other exception still propagates.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e, "Inconsistent item positions while laying out")
        }
    }
}
