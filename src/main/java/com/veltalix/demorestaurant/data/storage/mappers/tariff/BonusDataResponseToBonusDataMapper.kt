/*
 * Turns a bonus-data response into a BonusData model, tagging it with a tariff id that the caller
 * must assign first; TariffResponseToTariffMapper assigns it right before each call.
 */
package com.veltalix.demorestaurant.data.storage.mappers.tariff

import com.veltalix.demorestaurant.data.model.tariff.BonusData
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.BonusDataResponse
import com.veltalix.demorestaurant.data.storage.EntityMapper

class BonusDataResponseToBonusDataMapper : EntityMapper<BonusDataResponse, BonusData> {

    /**
     * Read by every responseToCached call and kept until reassigned; reading it before any
     * assignment throws.
     */
    lateinit var tariffId: String

    override fun responseToCached(item: BonusDataResponse): BonusData {
        return BonusData(
            tariffId = tariffId,
            paymentMethod = item.paymentMethod ?: "",
            maxPaymentType = item.maxPaymentType ?: "",
            maxPayment = item.maxPayment ?: ""
        )
    }
}
