/*
 * Holds order details parsed by Gson, which nests them as OrderInfoResponse.result, then
 * OrderInfoResult.orderInfo, then this class. Annotated properties map snake_case JSON keys to
 * these names. Properties without an annotation, such as address, cart, client and rating, match
 * JSON keys of the same name. Only orderTime is var, so it alone can be reassigned after parsing.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.model.order.OrderDetailCost

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor. Gson starts from these
 * defaults and keeps them for absent keys, but an explicit JSON null still overwrites non-null
 * types like statusGroup. clientCompany and fines are Any?, so Gson fills them with maps, lists or
 * primitives.
 */
data class OrderInfo (
    val address : List<AddressItem> = listOf(),
    @SerializedName("client_company")
    val clientCompany : Any? = null,
    @SerializedName("time_offset")
    val timeOffset : Int = 0,
    @SerializedName("status_id")
    val statusId : Int? = null,
    @SerializedName("status_group")
    val statusGroup : String = "",
    @SerializedName("waiting_prepayment")
    val waitingPrepayment : Int = 0,
    @SerializedName("status_name")
    val statusName : String? = null,
    @SerializedName("status_description")
    val statusDescription : String? = null,
    @SerializedName("route_info")
    val routeInfo : RouteInfo? = null,
    val settings : OrderSettings? = null,
    @SerializedName("order_number")
    val orderNumber : String? = null,
    val rating : Int? = null,
    @SerializedName("order_time")
    var orderTime : Int = 0,
    @SerializedName("predv_price")
    val predvPrice : String? = null,
    @SerializedName("finish_time")
    val finishTime : Long? = null,
    val cart: Cart? = null,
    @SerializedName("summary_cost")
    val summaryCost: String? = null,
    @SerializedName("car_data")
    val carData : CarData? = null,
    val fines : Any? = null,
    val client : Client? = null,
    @SerializedName("payment")
    val payment : Payment? = null,
    @SerializedName("tariff")
    val tariff : Tariff? = null,
    @SerializedName("order_id")
    val orderId: Int? = null,
    @SerializedName("order_type")
    val orderType: String? = null,
    @SerializedName("city_id")
    val cityId: Int? = null,
    @SerializedName("realtime_price")
    val realtimePrice : String? = null,
    @SerializedName("client_offered_price")
    val offeredPrice : String? = null,
    @SerializedName("order_report_link")
    val orderReportLink : String? = null,
    @SerializedName("detail_cost_info")
    val detailCostInfo: OrderDetailCost?= null

)
