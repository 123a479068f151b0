/*
 * Describes one order as Gson reads it from an order-list reply. @SerializedName maps the
 * snake_case JSON keys onto these properties, and nested objects become their own model classes.
 * Keys absent from the JSON keep the defaults given here.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use. A
 * missing status_group therefore reads as "new", and a missing order_id reads as 0. Fields typed
 * Any? get Gson's generic maps, lists, numbers or strings.
 */
data class OrderListItem(
    val address: List<AddressItem> = emptyList(),
    val cart: Cart? = null,
    val client: Client? = null,
    val fines: Any? = null,
    val payment: Payment? = null,
    val rating: Any? = null,
    val tariff: Tariff? = null,
    @SerializedName("status_description")
    val statusDescription: String? = null,
    @SerializedName("client_company")
    val clientCompany: Any? = null,
    @SerializedName("time_offset")
    val timeOffset: Long? = null,
    @SerializedName("status_group")
    val statusGroup: String = "new",
    @SerializedName("status_name")
    val statusName: String? = null,
    @SerializedName("order_number")
    val orderNumber: String? = null,
    @SerializedName("order_time")
    val orderTime: Long? = null,
    @SerializedName("predv_price")
    val predvPrice: String? = null,
    @SerializedName("finish_time")
    val finishTime: Long? = null,
    @SerializedName("summary_cost")
    val summaryCost: String? = null,
    @SerializedName("status_id")
    val statusId: Int? = null,
    @SerializedName("car_data")
    val carData: CarData? = null,
    @SerializedName("order_id")
    val orderId: Int = 0,
    @SerializedName("order_type")
    val orderType: String? = null,
    @SerializedName("city_id")
    val cityId: Int? = null,
    @SerializedName("realtime_price")
    val realtimePrice: String? = null
)
