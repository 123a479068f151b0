/*
 * Converts referral system items into Referral models, singly or as a list in input order.
 */
package com.veltalix.demorestaurant.data.storage.mappers.tenant

import com.veltalix.demorestaurant.data.model.tenant.Referral
import com.veltalix.demorestaurant.data.network.response.tenant.ReferralSystemItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class ReferralItemToReferralMapper : EntityMapper<ReferralSystemItem, Referral> {

    /**
     * City id, referral id and code are turned into strings, with null giving an empty string;
     * isActive is true only when isActivate equals 1, so null or any other value means inactive.
     */
    override fun responseToCached(item: ReferralSystemItem): Referral {
        return Referral(
            cityId = item.cityId?.toString() ?: "",
            referralId = item.referralId?.toString() ?: "",
            content = item.content ?: "",
            title = item.title ?: "",
            text = item.text ?: "",
            code = item.code?.toString() ?: "",
            isActive = item.isActivate == 1
        )
    }

    override fun responseToCachedList(list: List<ReferralSystemItem>): List<Referral> {
        val data = mutableListOf<Referral>()

        list.forEach { data.add(responseToCached(it)) }

        return data
    }
}
