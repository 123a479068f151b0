/*
 * Converts a provider address response into the cached ProviderAddress and fills missing fields
 * with defaults. Its delivery polygons are mapped through a shared
 * ProviderAddressPolygonToPolygonMapper. Before that mapping, the address id and this mapper's
 * providerId are copied into the polygon mapper, so callers must set providerId first.
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop

import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.network.response.shop.ProviderAddressItem
import com.veltalix.demorestaurant.data.storage.EntityMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.address.ProviderAddressPolygonToPolygonMapper
import com.veltalix.demorestaurant.util.CollectionHelper

class ProviderAddressItemToProviderAddress(private val addressMapper: ProviderAddressPolygonToPolygonMapper)
    : EntityMapper<ProviderAddressItem, ProviderAddress> {

    /**
     * Must be set by the caller before responseToCached, since each mapped polygon takes it from
     * here.
     */
    var providerId: String = ""

    override fun responseToCached(item: ProviderAddressItem): ProviderAddress {
        // The polygon mapper holds these ids as state, so they must be assigned before its list
        // mapping below. id, lat and lon must be non-null.
        addressMapper.addressId = item.id!!
        addressMapper.providerId = providerId

        // A missing isAddressEnabled counts as enabled, while a missing isWorkingNow counts as not
        // working.
        return ProviderAddress(item.lat!!, item.lon!!, item.id, item.isAddressEnabled ?: true,
            item.disabledOrdersDescription?.trim()?.toString() ?: "",
            CollectionHelper.convertListToString(item.deliveryType, false),
            item.isWorkingNow ?: false,
            item.label ?: "",
            item.city ?: "",
            item.street ?: "",
            item.house ?: "",
            item.housing ?: "",
            item.period ?: "",
            item.periodText,
            item.porch ?: "",
            addressMapper.responseToCachedList(item.polygons ?: listOf())
        )
    }
}
