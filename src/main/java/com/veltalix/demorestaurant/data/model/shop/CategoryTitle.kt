/*
 * Section heading in a list of items, identified by its section id.
 */
package com.veltalix.demorestaurant.data.model.shop

import com.veltalix.demorestaurant.data.model.base.IHasId

class CategoryTitle(var sectionId: String, var text: String)  : IHasId {

    /**
     * Two titles for one section share this id even when their text differs, while equals still
     * tells them apart by text.
     */
    override fun getUniqueId(): String  = sectionId


    override fun toString(): String {
        return "CategoryTitle(text='$text')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CategoryTitle

        if (sectionId != other.sectionId) return false
        if (text != other.text) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sectionId.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }


}
