/*
 * Converts product type items into ProductType models with their per-address stock remainders. The
 * productId field is state set by the caller; every type and remainder built here takes that id,
 * so it must be assigned before any call.
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop.catalog

import com.veltalix.demorestaurant.data.model.shop.ProductRemainders
import com.veltalix.demorestaurant.data.model.shop.ProductType
import com.veltalix.demorestaurant.data.network.response.shop.TypesItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class TypesItemToTypesMapper  : EntityMapper<TypesItem, ProductType> {

    /**
     * Reading it before assignment throws UninitializedPropertyAccessException; it is not reset
     * between calls.
     */
    lateinit var productId: String

    override fun responseToCached(item: TypesItem): ProductType {
        val productType = ProductType(
            typeId = item.id,
            name = item.name ?: "",
            cost = item.cost ?: "0.00",
            costWithDiscount = item.costDiscount,
            description = item.description ?: ""
        )
        val remaindersList = mutableListOf<ProductRemainders>()
        // A null addressId throws NullPointerException; a missing count becomes 0.
        item.remainders?.forEach { remaindersItem ->
            remaindersList.add(
                ProductRemainders(
                    productId = productId,
                    addressId = remaindersItem.addressId!!,
                    typeId = productType.typeId,
                    count = remaindersItem.count ?: 0
                )
            )
        }

        productType.productId = productId
        productType.remaindersList = remaindersList
        return productType
    }

    override fun responseToCachedList(list: List<TypesItem>): List<ProductType> {
        return list.map { responseToCached(it) }
    }
}
