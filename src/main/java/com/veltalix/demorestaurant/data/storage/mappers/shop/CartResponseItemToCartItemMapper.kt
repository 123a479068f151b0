/*
 * Converts a cart item from a network response into the cached CartItem model. Additive responses
 * are first turned into Additive objects. Those objects go into the CartItem and also supply the
 * ids that are joined into its additiveIds field. Costs and the shop provider are stored as
 * strings through toString.
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop

import com.veltalix.demorestaurant.data.model.shop.Additive
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.network.response.order.AdditiveResponse
import com.veltalix.demorestaurant.data.network.response.order.CartResponseItem
import com.veltalix.demorestaurant.data.storage.EntityMapper
import com.veltalix.demorestaurant.util.CollectionHelper

class CartResponseItemToCartItemMapper: EntityMapper<CartResponseItem, CartItem> {
    override fun responseToCached(item: CartResponseItem): CartItem {
        val additives = createAdditiveList(item.additiveArray)
        // typeId must be non-null, or the !! operator throws NullPointerException.
        val product = CartItem(item.productId, item.typeId!!, item.productName, item.typeName,
            additives, item.quantity, item.typeCost.toString(), item.shopProvider.toString())
        // Ids are collected in the same order as the additives, so additiveIds lines up with the
        // additive list.
        val additiveIdsList = ArrayList<String>()
        for(additive in additives) {
            additiveIdsList.add(additive.additiveId)
        }
        product.additiveIds = CollectionHelper.convertListToString(additiveIdsList, false)
        return product
    }

    /**
     * Builds one Additive per response entry, keeping input order and turning each cost into a
     * string.
     */
    private fun createAdditiveList(list: List<AdditiveResponse>): List<Additive> {
        val additiveList = ArrayList<Additive>()
        for(additiveResponse in list) {
            additiveList.add(Additive(additiveResponse.id, additiveResponse.name, additiveResponse.cost.toString()))
        }
        return additiveList
    }
}
