/*
 * Shows a list of sections as checkable text rows, colours each row by its checked state and
 * passes taps to a listener. The secondary constructor stores the list, profile and listener and
 * resolves two theme colours once; every bind reuses them. The list can be updated in two ways:
 * one setItems replaces the list and redraws every row, and the other computes a diff against the
 * current contents, refills the same backing list and sends fine-grained change notifications.
 */
package com.veltalix.demorestaurant.ui.shop.catalog.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.ui.view.DiffCallback

class SectionAdapter() : RecyclerView.Adapter<SectionAdapter.ViewHolder>() {

    private var profile: Profile? = null

    private var sectionList: MutableList<Section> = mutableListOf()
    private var listener: SectionListener? = null

    private var primaryColor: Int = 0
    private var secondaryColor: Int = 0

    interface SectionListener {
        fun onItemClick(section: Section)
    }

    constructor(context: Context, sectionList: List<Section>, profile: Profile?, listener: SectionListener) : this() {
        this.sectionList  = sectionList.toMutableList()
        this.profile = profile
        this.listener = listener

        // Only indices 0 and 1 of this array are read below; when the theme has no resource for an
        // attribute, the black text colour is used instead.
        val attrs = context.obtainStyledAttributes(intArrayOf(R.attr.accent_text, R.attr.content_stroke, R.attr.content_bg))
        try {
            primaryColor = ResourcesCompat.getColor(context.resources, attrs.getResourceId(0, R.color.textColorBlack), context.theme)
            secondaryColor = ResourcesCompat.getColor(context.resources, attrs.getResourceId(1, R.color.textColorBlack), context.theme)
        } finally {
            // The styled attribute array is released in finally, so it is returned even if a
            // colour lookup throws.
            attrs?.recycle()
        }
    }

    fun setItems(sectionList: List<Section>, profile: Profile) {
        this.profile = profile
        this.sectionList = sectionList.toMutableList()
        notifyDataSetChanged()
    }

    fun setItems(sectionList: List<Section>, diff: DiffCallback<Section>) {
        // The diff runs before the backing list is cleared, so it compares against the old rows;
        // updates are dispatched only after the new rows are in place, so the item count matches
        // the notifications.
        diff.setItems(this.sectionList, sectionList)
        val result = DiffUtil.calculateDiff(diff as DiffUtil.Callback)
        this.sectionList.clear()
        this.sectionList.addAll(sectionList)
        result.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_catalog_category_name, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = sectionList[position]

        // Checked rows take the accent colour and all other rows take the stroke colour.
        val color = if (item.isChecked) { primaryColor } else  { secondaryColor }

        holder.itemView.findViewById<CheckedTextView>(R.id.tv_category_name).setTextColor(color)

        holder.itemView.findViewById<CheckedTextView>(R.id.tv_category_name).setText(item.name)
        holder.itemView.findViewById<CheckedTextView>(R.id.tv_category_name).isChecked = item.isChecked

        // The lambda captures the item bound here, so a tap reports that section even if the list
        // later changes without a rebind.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(item)
        }
    }
    /**
     * Returns the live backing list rather than a snapshot, so later setItems calls change what
     * the caller sees.
     */
    fun getItems(): List<Section> {
        return sectionList
    }

    override fun getItemCount(): Int {
        return sectionList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
