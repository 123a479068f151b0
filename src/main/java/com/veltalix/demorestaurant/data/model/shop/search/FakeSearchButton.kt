/*
 * A list item standing in for a search button. Every instance reports the same unique id,
 * FakeSearch, whatever its text, which defaults to a string resource loaded through the given
 * context.
 */
package com.veltalix.demorestaurant.data.model.shop.search

import android.content.Context
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId

class FakeSearchButton(val context: Context, var text: String = context.getString(R.string.search_products)) : IHasId {
    override fun getUniqueId(): String {
        return "FakeSearch"
    }

}
