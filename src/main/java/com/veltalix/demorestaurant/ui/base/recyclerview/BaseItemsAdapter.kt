/*
 * Shows one mutable list of IHasId entries, with each entry's view type, and so its holder class,
 * chosen by ViewHolderFactory. setItem swaps in a new list through a DiffUtil pass keyed on
 * getUniqueId, after first removing any Footer row that addLoader appended. Each bind gives the
 * holder the click listener first, then its item.
 */
package com.veltalix.demorestaurant.ui.base.recyclerview

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.data.model.base.IHasId

class BaseItemsAdapter : RecyclerView.Adapter<BaseViewHolder<*>> {
	constructor(listener: OnItemClickListener?) {
		this.clickListener = listener
		itemList = ArrayList()
	}

	/**
	 * The delegated constructor leaves an empty list, so setItem with 3 items reports 3
	 * insertions.
	 */
	constructor(newItems: List<IHasId>, listener: OnItemClickListener?) : this(listener) {
		this.clickListener = listener
		setItem(newItems)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
		val inflater = LayoutInflater.from(parent.context)
		// The !! throws if the factory returns no holder for viewType.
		return ViewHolderFactory.createViewHolder(viewType , inflater, parent)!!
	}

	override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
		holder.bindClickListener(clickListener)
		holder.bind(itemList[position])
	}

	override fun getItemCount(): Int {
		// The loader row, when shown, is already an entry in itemList, so it is counted there.
		return itemList.size
	}

	var isLoading: Boolean = false
	fun clear(){
		itemList.clear()
	}

	fun setItem(itemList: List<IHasId>) {
		delFooter()
		// The diff must run against the old list before the field is replaced, and detectMoves is
		// true.
		val result = DiffUtil.calculateDiff(PreviewDiffUtilCallback(this.itemList, itemList), true)
		this.itemList = itemList.toMutableList()
		// Dispatch comes after the assignment so getItemCount already gives the new size when the
		// updates are applied.
		result.dispatchUpdatesTo(this)
	}

	fun addLoader(){
		// This relies on a new Footer() equalling the stored one, which keeps at most one loader
		// row.
		if(!itemList.contains(ViewHolderFactory.Footer())){
			itemList.add(itemList.size, ViewHolderFactory.Footer())
			notifyItemInserted(itemList.size - 1)
		}
	}

	private fun delFooter() {
		if(itemList.contains(ViewHolderFactory.Footer())){
			itemList.remove(ViewHolderFactory.Footer())
			notifyItemRemoved(0)
		}
	}

	private var itemList: MutableList<IHasId>
	private var clickListener: OnItemClickListener? = null

	override fun getItemViewType(position: Int): Int {
		return ViewHolderFactory.getItemType(itemList[position])
	}

	class PreviewDiffUtilCallback(private val oldList: List<IHasId>,
							  private val newList: List<IHasId>) : DiffUtil.Callback() {
		override fun getOldListSize(): Int = oldList.size
		override fun getNewListSize(): Int = newList.size
		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
				oldList[oldItemPosition].getUniqueId() == newList[newItemPosition].getUniqueId()
		/**
		 * Always false, so every row matched by id is rebound after setItem even when its data is
		 * unchanged.
		 */
		override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = false
	}
}
