/*
 * A search tag with display text and a style that is one of the two companion constants, normal by
 * default.
 */
package com.veltalix.demorestaurant.data.model.shop.search

import com.veltalix.demorestaurant.data.model.base.IHasId

class SearchTag(var text: String, var style: String = STYLE_NORMAL) : IHasId {

    companion object {
        const val STYLE_BOLD = "STYLE_BOLD"
        const val STYLE_NORMAL = "STYLE_NORMAL"
    }

    override fun getUniqueId(): String {
        // The id comes from the text alone, so tags with the same text but different styles share
        // an id; "pizza" gives SearchTag_pizza.
        return "SearchTag_$text"
    }

}
