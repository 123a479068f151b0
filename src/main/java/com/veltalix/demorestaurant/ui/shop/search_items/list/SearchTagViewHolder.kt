/*
 * Binds one search tag to a list row by showing its text, choosing bold or regular type from the
 * tag's style string, and sending taps to a listener that is set separately.
 */
package com.veltalix.demorestaurant.ui.shop.search_items.list

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.search.SearchTag
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener

class SearchTagViewHolder(itemView: View): BaseViewHolder<SearchTag>(itemView) {

    private var listener: OnItemClickListener? = null


    override fun bind(data: IHasId) {
        // Throws ClassCastException if the adapter passes an item that is not a SearchTag.
        val tag = data as SearchTag
        itemView.findViewById<TextView>(R.id.tv_tag_name).text = tag.text
        itemView.findViewById<TextView>(R.id.tv_tag_name).setTypeface(if (tag.style == "STYLE_BOLD") Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
        // Taps are reported only for the exact style value STYLE_NORMAL. Bold tags and any other
        // style ignore taps, and nothing happens while no listener is set.
        itemView.setOnClickListener { if (tag.style == "STYLE_NORMAL") listener?.onItemClick(tag) }
    }

    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
