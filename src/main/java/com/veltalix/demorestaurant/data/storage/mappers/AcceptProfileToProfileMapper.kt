/*
 * Converts an accepted-profile response into a cached Profile, passing the arguments by position.
 */
package com.veltalix.demorestaurant.data.storage.mappers

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.response.AcceptedProfile
import com.veltalix.demorestaurant.data.storage.EntityMapper

class AcceptProfileToProfileMapper :
    EntityMapper<AcceptedProfile, Profile> {

    /**
     * Null text fields become empty strings, and clientId is kept as text via toString.
     */
    override fun responseToCached(item: AcceptedProfile): Profile =
        Profile(
            item.clientId.toString(),
            item.name ?: "",
            item.surname ?: "",
            item.patronymic ?: "",
            item.birth ?: "",
            item.photo ?: "",
            item.email ?: ""
        )
}
