/*
 * Binds a row with no content of its own: tapping it passes the FakeSearchButton model to the
 * stored click listener, or does nothing if none is set.
 */
package com.veltalix.demorestaurant.ui.main.provider.list.holder

import android.view.View

import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.search.FakeSearchButton
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener

class SearchFakeViewHolder(itemView: View) : BaseViewHolder<FakeSearchButton>(itemView) {

    private var listener: OnItemClickListener? = null

    override fun bind(data: IHasId) {
        // The data must be a FakeSearchButton; any other IHasId fails the cast.
        val model = data as FakeSearchButton

        itemView.setOnClickListener { listener?.onItemClick(model) }
    }

    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
