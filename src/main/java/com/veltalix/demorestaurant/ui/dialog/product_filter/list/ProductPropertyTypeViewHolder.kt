/*
 * Shows one PropertyType row in a list by writing its name into the tv_title text view. The
 * adapter calls bind for each item and bindClickListener to hand over a listener, which is kept in
 * a field.
 */
package com.veltalix.demorestaurant.ui.dialog.product_filter.list

import android.view.View
import android.widget.TextView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.filter.PropertyType
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener

class ProductPropertyTypeViewHolder(itemView: View) : BaseViewHolder<PropertyType>(itemView) {

    private var listener: OnItemClickListener? = null

    override fun bind(data: IHasId) {
        // The cast throws ClassCastException if the adapter passes any IHasId that is not a
        // PropertyType.
        val propertyType = data as PropertyType
        itemView.findViewById<TextView>(R.id.tv_title).text = propertyType.name
        itemView.setOnClickListener {

        }
    }

    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
