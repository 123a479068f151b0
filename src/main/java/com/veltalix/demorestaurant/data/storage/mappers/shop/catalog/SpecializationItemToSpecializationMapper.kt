/*
 * Converts specialization items into Specialization models that start unchecked.
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop.catalog

import com.veltalix.demorestaurant.data.model.shop.Specialization
import com.veltalix.demorestaurant.data.network.response.shop.SpecializationItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class SpecializationItemToSpecializationMapper : EntityMapper<SpecializationItem, Specialization> {

    override fun responseToCached(item: SpecializationItem): Specialization {
        // The id and name are asserted non-null; if either is null a NullPointerException is
        // thrown, and in responseToCachedList that stops the whole list.
        return Specialization(
            specializationId = item.id!!,
            logo = item.logo,
            name = item.name!!,
            isChecked = false
        )
    }

    /**
     * The result keeps the input's order and size.
     */
    override fun responseToCachedList(list: List<SpecializationItem>): List<Specialization> {
        return list.map { responseToCached(it) }
    }

}
