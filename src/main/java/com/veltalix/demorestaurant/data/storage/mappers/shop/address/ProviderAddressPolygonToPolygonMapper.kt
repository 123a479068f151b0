/*
 * Maps a delivery-zone polygon response to ProviderAddressPolygon, tagging it with the addressId
 * and providerId currently stored on this mapper.
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop.address

import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddressPolygon
import com.veltalix.demorestaurant.data.network.response.shop.ProviderPolygonsResponse
import com.veltalix.demorestaurant.data.storage.EntityMapper

class ProviderAddressPolygonToPolygonMapper: EntityMapper<ProviderPolygonsResponse, ProviderAddressPolygon> {

    /**
     * These ids are mutable state that ProviderAddressItemToProviderAddress writes before mapping
     * each address's polygons. A later call keeps whatever ids were last set.
     */
    var addressId: String = ""
    var providerId: String = ""

    override fun responseToCached(item: ProviderPolygonsResponse): ProviderAddressPolygon {
        // A null area becomes an empty string.
        return ProviderAddressPolygon(item.id.toString(), addressId, providerId,
            item.deliveryTime, item.minDeliverySum, item.area?.toString() ?: "")
    }
}
