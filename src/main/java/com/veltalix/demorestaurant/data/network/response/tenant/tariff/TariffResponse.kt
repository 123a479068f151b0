/*
 * Describes one tariff sent by the server. Gson maps it from JSON through the snake_case keys in
 * the annotations. Nested objects such as the city and track areas, the bonus data and the
 * additional options are parsed into their own types.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.tariff

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Gson builds the
 * object through it, so any key missing from the JSON keeps the default shown here, such as an
 * empty id, an empty list or "0.00" for the minimum pre-order time.
 */
class TariffResponse(
        @SerializedName("tariff_id")
        val tariffId: String = "",
        @SerializedName("tariff_link")
        val tariffLink: String? = null,
        @SerializedName("tariff_link_url")
        val tariffLinkUrl: String? = null,
        @SerializedName("delivery_calculation_type")
        val deliveryCalculationType: String? = null,
        @SerializedName("require_prepayment")
        val isPrepaymentRequired: Int? = null,
        val city: TariffArea? = null,
        @SerializedName("logo_thumb")
        val logoThumb: String? = null,
        @SerializedName("tariff_name")
        val tariffName: String? = null,
        @SerializedName("tariff_type")
        val tariffType: String? = null,
        @SerializedName("for_shop")
        val forShop: String? = null,
        @SerializedName("client_can_offer_price")
        val canOfferPrice: Int? = null,
        @SerializedName("address_count")
        val addressCount: String? = null,
        @SerializedName("min_pre_order_time")
        val minPreOrderTime: String = "0.00",
        val description: String? = null,
        @SerializedName("additional_options")
        val additionalOptions: List<AdditionalOptionsItem> = emptyList(),
        @SerializedName("bonus_data")
        val bonusData: BonusDataResponse? = null,
        @SerializedName("client_type")
        val clientType: List<String> = emptyList(),
        val type: String? = null,
        val companies: List<String> = emptyList(),
        @SerializedName("car_class_id")
        val carClassId: Int? = null,
        @SerializedName("tariff_group_id")
        val tariffGroupId: String? = null,
        @SerializedName("is_bonus")
        val isBonus: Int = 0,
        @SerializedName("provider_id")
        var providerId: String? = "0",
        val logo: String? = null,
        val track: TariffArea? = null,
        @SerializedName("quantitative_info")
        val quantitativeInfo: TariffQuantitativeInfo? = null,
        @SerializedName("position_id")
        val positionId: Int? = null,
        @SerializedName("city_id")
        val cityId: String = ""
)
