/*
 * Maps a delivery type string from a response to the DeliveryType enum.
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop

import com.veltalix.demorestaurant.data.model.shop.other.DeliveryType
import com.veltalix.demorestaurant.data.storage.EntityMapper

class DeliveryTypeStrToDeliveryTypeMapper: EntityMapper<String, DeliveryType> {
    override fun responseToCached(item: String): DeliveryType {
        // Matching is exact and case-sensitive, and every unmatched value falls back to PICKUP, so
        // "Delivery" yields PICKUP.
        return when {
            item == "delivery" -> { DeliveryType.DELIVERY }
            item == "inside" -> { DeliveryType.INSIDE }
            else -> { DeliveryType.PICKUP }
        }
    }
}
