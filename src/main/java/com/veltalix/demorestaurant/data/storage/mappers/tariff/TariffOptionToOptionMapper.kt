/*
 * Converts additional-option response items into TariffOption models, singly or as a list that
 * keeps the input order.
 */
package com.veltalix.demorestaurant.data.storage.mappers.tariff

import com.veltalix.demorestaurant.data.model.tariff.TariffOption
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.AdditionalOptionsItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class TariffOptionToOptionMapper : EntityMapper<AdditionalOptionsItem, TariffOption> {

    /**
     * When the nested option is null, maxItemCount falls back to 1 and logo and name to empty
     * strings; selectedCount always starts at 0, so no option comes out preselected.
     */
    override fun responseToCached(item: AdditionalOptionsItem): TariffOption {
        return TariffOption(
            optionIdPrimary = item.getId().toString(),
            optionIdSecondary = item.getAdditionalOptionId().toString(),
            price = item.getPrice(),
            maxItemCount = item.getOption()?.maxQuantity ?: 1,
            logo = item.getOption()?.logo ?: "",
            selectedCount = 0,
            tariffType = item.getTariffType(),
            name = item.getOption()?.name ?: "",
            tariffId = item.getTariffId()
        )
    }

    override fun responseToCachedList(list: List<AdditionalOptionsItem>): List<TariffOption> {
        val data = mutableListOf<TariffOption>()

        list.forEach { data.add(responseToCached(it)) }

        return data
    }
}
