/*
 * Holds a count tied to an address_id string; both are nullable and toString prints them together.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName

data class RemaindersItem(
    @SerializedName("address_id")
    val addressId: String? = null,
    val count: Int? = null
){
    override fun toString(): String {
        return "RemaindersItem(addressId=$addressId, count=$count)"
    }
}
