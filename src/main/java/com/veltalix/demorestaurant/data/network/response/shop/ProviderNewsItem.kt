/*
 * One entry of a provider news list, with name, logo, id and an active_from string, all nullable.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName

class ProviderNewsItem(
    @SerializedName("name")    val name: String? = null,
    @SerializedName("logo")    val logo: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("active_from")  val activeFrom: String? = null    )
