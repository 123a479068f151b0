/*
 * Carries one trip client's passenger, tariff, segment, seat and payment details as Gson parses
 * them from JSON.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName

class ClientInfo {
    /**
     * These fields are typed Any, so Gson fills them with whatever JSON shape arrives, such as a
     * string, a Double or a map.
     */
    @SerializedName("passenger")
    var passenger: Any? = null
        private set
    @SerializedName("passenger_name")
    var passengerName: Any? = null
        private set
    @SerializedName("passenger_second_name")
    var passengerSecondName: Any? = null
        private set
    @SerializedName("passenger_last_name")
    var passengerLastName: Any? = null
        private set
    @SerializedName("passenger_tariff_id")
    var tariffId: String? = null
        private set
    @SerializedName("passenger_tariff_name")
    var tariffName: String? = null
        private set
    @SerializedName("passenger_segment_tariff_id")
    var segmentTariffId: String? = null
        private set
    /**
     * There is no annotation, so the JSON key is the field name itself; the list stays empty when
     * the key is absent.
     */
    val options: List<TripOptionsItem> = emptyList()
    /**
     * Gson leaves this unset when the key is missing, and reading it then throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("segment")
    lateinit var segment: ClientSegment
    @SerializedName("seats")
    var seats: String? = null
        private set
    @SerializedName("payment")
    var payment: String? = null
        private set
    @SerializedName("payment_status")
    var paymentStatus: String? = null
        private set
    var comment: String? = null
        private set
    @SerializedName("tariff")
    var tariff: SegmentTariffItem? = null
        private set
}
