/*
 * Shows one ProductProperty as a tag by writing its name into the tv_filter_tag text view. The
 * adapter supplies the item through bind, and the listener from bindClickListener is stored on the
 * holder.
 */
package com.veltalix.demorestaurant.ui.dialog.product_filter.list

import android.view.View
import android.widget.TextView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.filter.ProductProperty
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener

class ProductPropertyViewHolder(itemView: View) : BaseViewHolder<ProductProperty>(itemView) {

    private var listener: OnItemClickListener? = null

    override fun bind(data: IHasId) {
        // Only ProductProperty items may reach this holder; any other IHasId makes the cast throw
        // ClassCastException.
        val property = data as ProductProperty
        itemView.findViewById<TextView>(R.id.tv_filter_tag).text = property.name

    }

    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
