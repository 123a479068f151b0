package com.veltalix.demorestaurant.data.model.shop.filter

import com.veltalix.demorestaurant.data.model.base.IHasId

class PropertyType() : IHasId {

    var id: Long = 0

    lateinit var typeId: String

    var name: String = ""

    var propertyList = emptyList<Property>()

    /**
     * typeId is lateinit; reading this before it is set throws.
     */
    override val uniqueId: String
        get() = "PROPERTY_TYPE_$typeId"

    override fun toString(): String {
        // Prints only the list size, not the properties themselves.
        return "PropertyType(propertyId='$typeId', name='$name', typeList size: ${propertyList.size})"
    }
}
