/*
 * Base view holder for both adapters; each subclass fills its itemView from one item in bind.
 */
package com.veltalix.demorestaurant.ui.main.provider.list.single

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class VHolder<in T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: T, position: Int)

}
