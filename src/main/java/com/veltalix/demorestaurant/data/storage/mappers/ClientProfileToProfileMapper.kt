/*
 * Converts a client-profile response into a Profile, adding corporate details when the client
 * belongs to a company.
 */
package com.veltalix.demorestaurant.data.storage.mappers

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.response.order.ClientProfile
import com.veltalix.demorestaurant.data.storage.EntityMapper

class ClientProfileToProfileMapper :
    EntityMapper<ClientProfile, Profile> {

    override fun responseToCached(item: ClientProfile): Profile {
        return Profile(
            item.clientId.toString(),
            item.name,
            item.surname,
            item.patronymic,
            item.birth,
            item.photo,
            item.email
        ).apply {
            // Only the first company is used. Corporate INN and address are always set to "", and
            // passport is copied only in this branch, so clients without companies keep the
            // Profile's own values for these fields.
            if (item.clientCompanies.isNotEmpty()) {
                val company = item.clientCompanies[0]
                this.corpId = company.companyId ?: ""
                this.corpInn = ""
                this.corpName = company.companyName ?: ""
                this.corpAddress = ""
                this.passport = item.passport ?: ""
            }
        }
    }
}
