/*
 * A base DiffUtil callback that keeps its own copies of an old and a new item list and turns
 * DiffUtil's position-based questions into item-based ones for subclasses. setItems must be called
 * before the diff runs, because the sizes and lookups read only these copies.
 */
package com.veltalix.demorestaurant.ui.view

import androidx.recyclerview.widget.DiffUtil
import com.veltalix.demorestaurant.data.model.base.IHasId

abstract class DiffCallback<BM : IHasId> : DiffUtil.Callback() {

    private val mOldItems: MutableList<BM> = ArrayList()
    private val mNewItems: MutableList<BM> = ArrayList()

    override fun getOldListSize(): Int = mOldItems.size

    override fun getNewListSize(): Int = mNewItems.size

    /**
     * Copies the contents of both lists, so later changes to the caller's lists do not affect a
     * comparison that is running. The clear calls drop the previous pair first.
     */
    internal fun setItems(oldItems: List<BM>, newItems: List<BM>) {
        mOldItems.clear()
        mOldItems.addAll(oldItems)
        mNewItems.clear()
        mNewItems.addAll(newItems)
    }

    abstract fun areItemsTheSame(oldItem: BM, newItem: BM): Boolean

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        this.areItemsTheSame(mOldItems[oldItemPosition], mNewItems[newItemPosition])

    abstract fun areContentsTheSame(oldItem: BM, newItem: BM): Boolean

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        this.areContentsTheSame(mOldItems[oldItemPosition], mNewItems[newItemPosition])
}
