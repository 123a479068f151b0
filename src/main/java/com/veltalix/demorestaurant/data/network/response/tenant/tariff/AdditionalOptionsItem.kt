/*
 * Holds one additional option tied to a tariff, mapping snake_case JSON keys onto private fields
 * exposed only through getters.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.tariff

import com.google.gson.annotations.SerializedName

class AdditionalOptionsItem(
    @SerializedName("tariff_type")
    private val tariffType: String? = null,

    @SerializedName("tariff_id")
    private val tariffId: Int = 0,

    private val price: String? = null,

    private val id: Int = 0,

    @SerializedName("additional_option_id")
    private val additionalOptionId: Int = 0,

    private val option: TariffOptionResponse? = null
) {
    fun getTariffType(): String? = tariffType

    fun getTariffId(): Int = tariffId

    /**
     * Price is kept as a string rather than parsed into a number.
     */
    fun getPrice(): String? = price

    /**
     * Returns 0 if the id key was missing.
     */
    fun getId(): Int = id

    fun getAdditionalOptionId(): Int = additionalOptionId

    fun getOption(): TariffOptionResponse? = option
}
