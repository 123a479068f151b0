/*
 * Shows a category title's text and, when the row is tapped, hands that CategoryTitle to the
 * OnItemClickListener last passed to bindClickListener.
 */
package com.veltalix.demorestaurant.ui.main.provider.list.holder

import android.view.View
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.CategoryTitle
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener

class ProductSectionTitleViewHolder(itemView: View) : BaseViewHolder<CategoryTitle>(itemView) {

    private var listener: OnItemClickListener? = null

    override fun bind(data: IHasId) {
        val categoryTitle = data as CategoryTitle
        itemView.findViewById<TextView>(R.id.title).text = categoryTitle.text
        // The lambda reads listener at tap time, not at bind time, so a listener set after bind
        // still gets the click; with none set, the tap does nothing.
        itemView.setOnClickListener { listener?.onItemClick(categoryTitle) }
    }

    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

}
