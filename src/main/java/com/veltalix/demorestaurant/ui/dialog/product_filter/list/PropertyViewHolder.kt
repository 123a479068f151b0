/*
 * Shows one Property as a checkable row whose text is the name and whose checked mark is
 * isSelected. A tap on the row sends the bound Property to the listener stored by
 * bindClickListener, so the owner can change the selection.
 */
package com.veltalix.demorestaurant.ui.dialog.product_filter.list

import android.view.View

import androidx.appcompat.widget.AppCompatCheckedTextView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.filter.Property
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener

class PropertyViewHolder(itemView: View) : BaseViewHolder<Property>(itemView) {

    private var listener: OnItemClickListener? = null

    override fun bind(data: IHasId) {

        val property = data as Property
        itemView.findViewById<AppCompatCheckedTextView>(R.id.tv_property_name).text = property.name
        // The checked state is set on every bind, so a reused row never keeps the mark of the item
        // it showed before.
        itemView.findViewById<AppCompatCheckedTextView>(R.id.tv_property_name).isChecked = property.isSelected
        itemView.setOnClickListener {
            // The listener field is read when the tap happens, so a listener set after bind still
            // gets it; while it is null the tap does nothing.
            listener?.onItemClick(property)
        }
    }

    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
