/*
 * Builds a Tariff model from a tariff response. The constructor gets response values with defaults
 * for missing ones and a type picked by a fixed priority of checks. Car class, bonus data and
 * per-unit fields are set after construction, and bonus data goes through the injected mapper,
 * whose tariff id is assigned just before each use.
 */
package com.veltalix.demorestaurant.data.storage.mappers.tariff

import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.TariffResponse
import com.veltalix.demorestaurant.data.storage.EntityMapper
import com.veltalix.demorestaurant.util.DateUtils

class TariffResponseToTariffMapper(
    private val bonusDataResponseToBonusDataMapper: BonusDataResponseToBonusDataMapper
) : EntityMapper<TariffResponse, Tariff> {

    override fun responseToCached(item: TariffResponse): Tariff {
        // Bonus, canOfferPrice and prepaymentRequired are true only for the number 1, isForShop
        // only for the string "1"; missing position and provider ids become "0" and a missing
        // address count becomes one_required.
        val tariff = Tariff(
            cityId = item.cityId,
            tariffId = item.tariffId,
            tariffLink = item.tariffLink ?: "",
            tariffLinkUrl = item.tariffLinkUrl ?: "",
            type = getTariffType(item),
            name = item.tariffName ?: "",
            icon = item.logo ?: "",
            iconMini = item.logoThumb ?: "",
            description = item.description ?: "",
            bonus = item.isBonus == 1,
            positionId = item.positionId?.toString() ?: "0",
            groupId = item.tariffGroupId ?: "",
            minPreOrderTime = DateUtils.hoursToMinutes(item.minPreOrderTime.toDouble()),
			providerId = item.providerId ?: "0",
			isForShop = if (item.forShop == "1") true else false,
            canOfferPrice = item.canOfferPrice == 1,
            addressCount = item.addressCount ?: "one_required",
            deliveryCalculationType = item.deliveryCalculationType ?: "",
            prepaymentRequired = item.isPrepaymentRequired == 1
        )

        tariff.carClassId = item.carClassId ?: 0

        item.bonusData?.let {
            // Must come before the next line: the bonus mapper reads this lateinit id and would
            // throw if it had never been set.
            bonusDataResponseToBonusDataMapper.tariffId = tariff.tariffId
            tariff.bonusData = bonusDataResponseToBonusDataMapper.responseToCached(it)
        }

        item.quantitativeInfo?.let {
            tariff.unitTitle = it.title ?: ""
            tariff.unitName = it.unitName ?: ""
            // A price text such as "12.5" gives 12.5; null or unparseable text such as "abc" gives
            // 0.0.
            tariff.unitPrice = it.unitPrice?.toDoubleOrNull() ?: 0.0
        }

        return tariff
    }

    private fun getTariffType(item: TariffResponse): String {
        // Checks run top to bottom and the first match wins: forShop "1" together with
        // canOfferPrice 1 yields SHOP, and any non-null tariffLinkUrl, even an empty one, yields
        // LINK.
        return when {
            item.tariffType == "BOAT" -> Tariff.TARIFF_TYPE_BOAT
            item.forShop == "1" -> Tariff.TARIFF_TYPE_SHOP
            item.tariffLinkUrl != null -> Tariff.TARIFF_TYPE_LINK
            item.quantitativeInfo != null -> Tariff.TARIFF_TYPE_QUANTITATIVE
            item.canOfferPrice == 1 -> Tariff.TARIFF_TYPE_PRICE_OFFERING
            else -> Tariff.TARIFF_TYPE_TAXI
        }
    }
}
