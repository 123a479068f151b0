/*
 * Details of one news item: name, logo, description, id and active_from, each nullable.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName

class ProviderNewsResult(
    val name: String? = null,
    val logo: String? = null,
    val description: String? = null,
    val id: String? = null,
    @SerializedName("active_from") val activeFrom: String? = null

)
