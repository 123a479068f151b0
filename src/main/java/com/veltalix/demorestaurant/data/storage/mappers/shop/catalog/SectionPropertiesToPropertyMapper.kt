/*
 * Maps a section property item to a PropertyType holding one Property per option, each carrying
 * the parent's typeId.
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop.catalog

import com.veltalix.demorestaurant.data.model.shop.filter.Property
import com.veltalix.demorestaurant.data.model.shop.filter.PropertyType
import com.veltalix.demorestaurant.data.network.response.shop.PropertiesItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class SectionPropertiesToPropertyMapper : EntityMapper<PropertiesItem, PropertyType> {

    override fun responseToCached(item: PropertiesItem): PropertyType {
        val propertyType = PropertyType()
        propertyType.name = item.name ?: ""
        // A null propertyId throws NullPointerException, which aborts the whole list mapping
        // below.
        propertyType.typeId = item.propertyId!!
        val propertyList = mutableListOf<Property>()
        item.propertyOptions.forEach {
            // The Property arguments are the parent typeId, the option id and the option name, in
            // that order.
            propertyList.add(Property(propertyType.typeId, it.id,  it.name))
        }
        propertyType.propertyList = propertyList
        return propertyType
    }

    override fun responseToCachedList(list: List<PropertiesItem>): List<PropertyType> {
        return list.map { responseToCached(it) }
    }

}
