/*
 * Holds a server-computed order cost estimate that Gson builds from JSON. Costs, distances and
 * times come as strings, some split into city and out-of-city parts. It also carries the cart
 * items, discount, tariff info, route points and available time intervals. Fields with
 * @SerializedName map snake_case keys, while cartItems, discount and tariffInfo use their property
 * names as keys.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

/**
 * Key "timeToOrder" fills timeInterval, and isFix is an Int rather than a Boolean. commentOrder,
 * timeInterval and routeLine are var, so they can be replaced after parsing.
 */
data class CostResult(
    @SerializedName("additionals_cost")
    val additionalsCost: String? = null,
    @SerializedName("out_city_time")
    val outCityTime: String? = null,
    @SerializedName("summary_cost_no_discount")
    val summaryCostNoDiscount: String? = null,
    @SerializedName("comment_order")
    var commentOrder: String? = null,
    @SerializedName("timeToOrder")
    var timeInterval: List<TimeIntervalResponse> = emptyList(),
    @SerializedName("city_cost")
    val cityCost: String? = null,
    val cartItems: List<CartItemsItem>? = null,
    val discount: String? = null,
    val tariffInfo: TariffInfo? = null,
    @SerializedName("route_line")
    var routeLine: List<List<Double>> = emptyList(),
    @SerializedName("start_point_location")
    val startPointLocation: String? = null,
    @SerializedName("is_fix")
    val isFix: Int? = null,
    @SerializedName("summary_cost")
    val summaryCost: String? = null,
    @SerializedName("city_time")
    val cityTime: String? = null,
    @SerializedName("delivery_cost")
    val deliveryCost: String? = null,
    @SerializedName("summary_distance")
    val summaryDistance: String? = null,
    @SerializedName("summary_time")
    val summaryTime: String? = null,
    @SerializedName("out_city_distance")
    val outCityDistance: String? = null,
    @SerializedName("out_city_cost")
    val outCityCost: String? = null,
    @SerializedName("city_distance")
    val cityDistance: String? = null
)
