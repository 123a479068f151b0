package com.veltalix.demorestaurant.data.storage.mappers.tenant

import com.veltalix.demorestaurant.data.model.tenant.Referral
import com.veltalix.demorestaurant.data.network.response.tenant.ReferralSystemItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class ReferralItemToReferralMapper : EntityMapper<ReferralSystemItem, Referral> {

    /**
     * Ids and code become empty strings when absent; isActive is true only when isActivate is
     * exactly 1.
     */
    override fun responseToCached(item: ReferralSystemItem): Referral {
        return Referral(
            cityId = item.cityId?.toString() ?: "",
            referralProgramId = item.referralId?.toString() ?: "",
            referralProgramIllustration = item.content ?: "",
            buttonText = item.title ?: "",
            promoButtonText = item.text ?: "",
            promoCode = item.code?.toString() ?: "",
            isActive = item.isActivate == 1
        )
    }

    override fun responseToCachedList(list: List<ReferralSystemItem>): List<Referral> {
        val data = mutableListOf<Referral>()

        list.forEach { data.add(responseToCached(it)) }

        return data
    }
}
