/*
 * Converts section list items into Section models without products.
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop.catalog

import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.data.network.response.shop.SectionsResultItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class SectionResponseToSectionMapper : EntityMapper<SectionsResultItem, Section>{

    override fun responseToCached(item: SectionsResultItem): Section {
        // A missing id becomes "0", a missing name or logo becomes an empty string, and providerId
        // is always set to an empty string here.
        return Section(
            sectionId = item.id ?: "0",
            providerId = "",
            name = item.name ?: "",
            logo = item.logo ?: ""
        )
    }

    override fun responseToCachedList(list: List<SectionsResultItem>): List<Section> {
        return list.map { responseToCached(it) }
    }

}
