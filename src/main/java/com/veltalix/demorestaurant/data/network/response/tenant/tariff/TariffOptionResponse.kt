/*
 * Describes an option's name, logo and id; maxQuantity defaults to 1 when max_quantity is missing.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.tariff

import com.google.gson.annotations.SerializedName

class TariffOptionResponse(
    @SerializedName("max_quantity")
    val maxQuantity: Int = 1,
    val name: String? = null,
    val logo: String? = null,
    @SerializedName("option_id")
    val optionId: Int? = null
)
