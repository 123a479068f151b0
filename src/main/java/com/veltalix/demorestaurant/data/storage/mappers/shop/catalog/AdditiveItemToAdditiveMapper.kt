/*
 * Converts one network additive item into the stored Additive model, keeping its id and replacing
 * a missing name with an empty string and a missing cost with "0.00".
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop.catalog

import com.veltalix.demorestaurant.data.model.shop.Additive
import com.veltalix.demorestaurant.data.network.response.shop.AdditiveItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class AdditiveItemToAdditiveMapper : EntityMapper<AdditiveItem, Additive> {

    override fun responseToCached(item: AdditiveItem): Additive {
        return Additive(
            additiveId = item.id,
            name = item.name ?: "",
            cost = item.cost ?: "0.00"
        )
    }

}
