/*
 * Connects ItemTouchHelper to an ItemTouchHelperAdapter: a long press starts a vertical drag, and
 * every item can be swiped horizontally. A move is accepted only between items of the same view
 * type that the adapter approves. Each accepted move sets a flag, and when the drag returns to
 * idle that flag triggers a single onItemDropped call. A swipe dismisses any position except 0 and
 * then reports a drop.
 */
package com.veltalix.demorestaurant.ui.view.recyclerview.touch

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SimpleItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    /**
     * This flag is set by an accepted move and cleared at idle, so onItemDropped runs once per
     * drag rather than once per step.
     */
    private var itemListWasChanged: Boolean = false

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)
    }

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        if (source.itemViewType != target.itemViewType
            || !adapter.isAllowChangeBetweenPositions(source.itemViewType, source.bindingAdapterPosition, target.bindingAdapterPosition)) {
            return false
        }
        itemListWasChanged = true
        adapter.onItemMove(source.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Position 0 is never dismissed, but onItemDropped is still called after the swipe.
        if (viewHolder.bindingAdapterPosition != 0) adapter.onItemDismiss(viewHolder.bindingAdapterPosition)
        adapter.onItemDropped()
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // A holder that does not implement ItemTouchHelperViewHolder makes this cast throw. A
            // holder at position 0 is not highlighted.
            val holder = viewHolder as ItemTouchHelperViewHolder?
            if (viewHolder != null && viewHolder.bindingAdapterPosition != 0) holder?.onItemSelected()
        }
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && itemListWasChanged) {
            itemListWasChanged = false
            adapter.onItemDropped()
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // clearView casts without a null check, so every holder handled here must implement
        // ItemTouchHelperViewHolder.
        super.clearView(recyclerView, viewHolder)
        (viewHolder as ItemTouchHelperViewHolder).onItemClear()
    }
}
