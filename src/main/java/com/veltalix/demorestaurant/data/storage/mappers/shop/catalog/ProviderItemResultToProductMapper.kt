/*
 * Builds a Product from a provider item, passing its types and additives to the two injected
 * mappers and expanding each property into one ProductProperty per option. Null entries in the
 * types, additive and property lists are dropped before mapping.
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop.catalog

import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.filter.ProductProperty
import com.veltalix.demorestaurant.data.network.response.shop.ProviderItemResult
import com.veltalix.demorestaurant.data.storage.EntityMapper

class ProviderItemResultToProductMapper(
    private val additiveMapper: AdditiveItemToAdditiveMapper,
    private val typeMapper: TypesItemToTypesMapper
) : EntityMapper<ProviderItemResult, Product> {

    override fun responseToCached(item: ProviderItemResult): Product {
        // This must run before typesList is mapped, because TypesItemToTypesMapper stamps this id
        // on every type and remainder and throws if it was never set.
        typeMapper.productId = item.id
        var min = 1
        var max = 1
        // A missing min or max defaults to 1, the same as in the catalog product mapper.
        item.typeCounts?.let {
            min = (it.min?.toLong() ?: 1L).toInt()
            max = (it.max?.toLong() ?: 1L).toInt()
        }
        val product =  Product(
            productId = item.id,
            name = item.name ?: "",
            description = item.description ?: "",
            badge = item.badge,
            countMin = min,
            countMax = max,
            typesList = typeMapper.responseToCachedList(item.types.filterNotNull()),
            additiveList = additiveMapper.responseToCachedList(item.additive.filterNotNull())
        )
        val productPropertyList = mutableListOf<ProductProperty>()
        // The properties list itself may be null, which leaves propertyList empty.
        item.properties?.filterNotNull()?.forEach { propertiesItem ->
            propertiesItem.propertyOptions.forEach { propertyOption ->
                productPropertyList.add(
                    ProductProperty(
                        propertyId = propertyOption.id,
                        typeId = propertiesItem.propertyId,
                        productId = product.productId,
                        name = propertyOption.name
                    )
                )
            }
        }
        product.propertyList = productPropertyList
        return product
    }
}
