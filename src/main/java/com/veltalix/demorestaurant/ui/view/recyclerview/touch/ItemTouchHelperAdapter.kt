/*
 * Adapter-side hooks a drag-and-swipe callback calls to move, dismiss, finish dropping, and
 * approve moves.
 */
package com.veltalix.demorestaurant.ui.view.recyclerview.touch

interface ItemTouchHelperAdapter {

    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onItemDismiss(position: Int)

    fun onItemDropped()

    fun isAllowChangeBetweenPositions(viewType: Int, start: Int, end: Int): Boolean
}
