/*
 * Maps a provider response to the cached Provider, substituting defaults for missing fields and
 * passing an empty list as the final argument.
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop

import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.network.response.shop.ProviderItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class ProviderItemToProviderMapper: EntityMapper<ProviderItem, Provider> {
    override fun responseToCached(item: ProviderItem): Provider {
        // Missing cooking time, delivery time and cutlery cost default to "0", catalog type to
        // "items" and image format to "rectangle". Pre-order is allowed only when allowPreOrder is
        // exactly "1".
        return Provider(item.id, item.logo ?: "", item.name ?: "", item.description.toString(),
            item.averageCookingTime ?: "0",
            item.averageDeliveryTime ?: "0",
            item.cutleryCost ?: "0",
            item.addCutlery, item.allowPreOrder == "1",
            item.preOrderTime.toInt(), item.minOrderSum,
            item.catalogType ?: "items", item.itemsImageFormat ?: "rectangle",
            item.promoImage ?: "", listOf())
    }
}
