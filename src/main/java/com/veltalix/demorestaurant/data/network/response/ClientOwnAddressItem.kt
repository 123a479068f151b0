/*
 * A saved client address with an id and type; the lateinit fields throw if read when the JSON
 * lacked them.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.model.Address

class ClientOwnAddressItem {

    var id: Int = 0

    @SerializedName("address")
    lateinit var address: Address

    @SerializedName("type")
    lateinit var type: String
}
