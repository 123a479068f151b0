package com.veltalix.demorestaurant.util.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Tells [listener] which item the [snapHelper] would snap the list to, each time that item
 * changes: while scrolling ([behavior] [NOTIFY_ON_SCROLL]) or once the scroll stops
 * ([NOTIFY_ON_SCROLL_STATE_IDLE]). The first item found is told only with [notifyOnInit].
 */
class SnapOnScrollListener(
    private val snapHelper: SnapHelper,
    private val behavior: Int,
    private val notifyOnInit: Boolean,
    private val listener: OnChangeListener
) : RecyclerView.OnScrollListener() {

    interface OnChangeListener {
        fun onSnapped(position: Int)
    }

    /**
     * NO_POSITION until the first snap view is found; it marks the next notification as the
     * initial one.
     */
    private var snapPosition = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (behavior == NOTIFY_ON_SCROLL) notifyIfChanged(recyclerView)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (behavior == NOTIFY_ON_SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
            notifyIfChanged(recyclerView)
        }
    }

    private fun notifyIfChanged(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager ?: return
        // There is no snap view while the list is empty or not laid out; then nothing is told and
        // the position is kept.
        val snapView = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        if (position == snapPosition) return
        // The first position is stored even without notifyOnInit, so the next change is still
        // reported.
        if (notifyOnInit || snapPosition != RecyclerView.NO_POSITION) listener.onSnapped(position)
        snapPosition = position
    }

    companion object {
        /**
         * Any other behavior value never notifies.
         */
        const val NOTIFY_ON_SCROLL = 0
        const val NOTIFY_ON_SCROLL_STATE_IDLE = 1
    }
}
