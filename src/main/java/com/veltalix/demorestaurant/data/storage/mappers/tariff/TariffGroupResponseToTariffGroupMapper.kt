/*
 * Converts tariff group list results into TariffGroup models, one at a time or as a list,
 * replacing a missing name, logo, description or parent id with an empty string.
 */
package com.veltalix.demorestaurant.data.storage.mappers.tariff

import com.veltalix.demorestaurant.data.model.tariff.TariffGroup
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.TariffGroupListResult
import com.veltalix.demorestaurant.data.storage.EntityMapper

class TariffGroupResponseToTariffGroupMapper : EntityMapper<TariffGroupListResult, TariffGroup> {

    override fun responseToCached(item: TariffGroupListResult): TariffGroup {
        return TariffGroup(
            item.tariffGroupId.toString(),
            item.name ?: "",
            item.logo ?: "",
            item.description ?: "",
            item.parentId ?: ""
        )
    }

    /**
     * Maps each element in input order into a new list, so an empty input gives an empty list.
     */
    override fun responseToCachedList(list: List<TariffGroupListResult>): List<TariffGroup> {
        val data = mutableListOf<TariffGroup>()

        list.forEach { data.add(responseToCached(it)) }

        return data
    }
}
