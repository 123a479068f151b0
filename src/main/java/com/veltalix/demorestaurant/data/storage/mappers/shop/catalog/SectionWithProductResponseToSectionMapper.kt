/*
 * Converts a section together with its products, handing the products to the shared
 * ProductItemToProductMapper.
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop.catalog

import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.data.network.response.shop.SectionsItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class SectionWithProductResponseToSectionMapper(
    private val productMapper: ProductItemToProductMapper
) : EntityMapper<SectionsItem, Section> {


    override fun responseToCached(item: SectionsItem): Section {
        // This is set before the items are mapped, so every product gets this section's id instead
        // of its own; the value remains on the shared mapper after this call returns.
        productMapper.sectionId = item.id
        return Section(
            sectionId = item.id,
            providerId = "",
            name = item.name ?: "",
            isChecked = false,
            productList = productMapper.responseToCachedList(item.items)
        )
    }

    override fun responseToCachedList(list: List<SectionsItem>): List<Section> {
        return list.map { responseToCached(it) }
    }

}
