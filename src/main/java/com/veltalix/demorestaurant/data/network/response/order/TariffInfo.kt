/*
 * Groups a tariff type string with separate data blocks for city, station, airport and track, plus
 * a calculation point and an isDay value.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

/**
 * Station and airport blocks are typed Any, so Gson gives them generic values; isDay, unannotated,
 * binds by field name.
 */
data class TariffInfo(@SerializedName("tariffType") val tariffType: String? = null,
                      @SerializedName("tariffDataCity") val tariffDataCity: TariffDataCity? = null,
                      @SerializedName("tariffDataStation") val tariffDataStation: Any? = null,
                      @SerializedName("tariffDataAirport") val tariffDataAirport: Any? = null,
                      @SerializedName("tariffDataTrack") val tariffDataTrack: TariffDataTrack? = null,
                      @SerializedName("calculationPoint") val calculationPoint : String? = null,val isDay : Int? = null)
