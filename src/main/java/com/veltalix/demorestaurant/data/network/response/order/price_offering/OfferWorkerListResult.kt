/*
 * Holds one worker's price offer, as Gson reads it from an entry in the result list of
 * OfferWorkerListResponse. It covers the worker's name, photo, call sign and rating, plus
 * distance, price, car details and timing values.
 */
package com.veltalix.demorestaurant.data.network.response.order.price_offering

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, except remainingTimeSec, which falls back to 0.
 * orderPrice arrives as a string, not a number. Because this is a data class, equality compares
 * all sixteen fields.
 */
data class OfferWorkerListResult (

    @SerializedName("offer_sec")
    val offerSec: Int? = null,

    @SerializedName("worker_second_name")
    val workerSecondName: String? = null,

    @SerializedName("distance")
    val distance: Int? = null,

    @SerializedName("worker_callsign")
    val workerCallSign: Int? = null,

    @SerializedName("worker_photo_url")
    val workerPhotoUrl: String? = null,

    @SerializedName("worker_name")
    val workerName: String? = null,

    @SerializedName("rating")
    val rating: Double? = null,

    @SerializedName("created_at")
    val createdAt: Int? = null,

    @SerializedName("order_price")
    val orderPrice: String? = null,

    @SerializedName("worker_response_uuid")
    val workerResponseUuid: String? = null,

    @SerializedName("remaining_time_sec")
    val remainingTimeSec: Int = 0,

    @SerializedName("ttl")
    val ttl: Int? = null,

    @SerializedName("worker_id")
    val workerId: String? = null,

    @SerializedName("worker_last_name")
    val workerLastName: String? = null,

    @SerializedName("car_info")
    val carInfo: String? = null,

    @SerializedName("time_to_client")
    val timeToClient: Int? = null
)
