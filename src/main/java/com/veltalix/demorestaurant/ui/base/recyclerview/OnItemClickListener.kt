/*
 * Callback that the adapter hands to each holder, receiving the entry that was clicked.
 */
package com.veltalix.demorestaurant.ui.base.recyclerview

import com.veltalix.demorestaurant.data.model.base.IHasId

interface OnItemClickListener {
    fun onItemClick(item: IHasId)
}
