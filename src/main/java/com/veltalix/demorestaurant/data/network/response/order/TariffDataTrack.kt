/*
 * Holds one tariff record that Gson builds from a JSON response, with separate day and night
 * values for pricing, waiting, rounding and boarding settings. It has no methods and does no
 * computation; callers read the properties after parsing. Each property defaults to null, so a key
 * absent from the JSON leaves its property null rather than failing.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

/**
 * Most JSON keys are snake_case and are mapped through SerializedName, while area, active and
 * accrual carry no annotation, so Gson matches them by the property name itself. Day and night
 * counterparts do not share types: for example minPriceDay is a String but minPriceNight is an
 * Int, so code that compares or combines them has to convert one side. tariffType is declared as
 * Any, so Gson fills it with whatever the JSON value parses to, such as a String, a Double or a
 * map.
 */
data class TariffDataTrack(
    @SerializedName("end_day")
    val endDay: String? = null,
    @SerializedName("speed_downtime_day")
    val speedDowntimeDay: String? = null,
    @SerializedName("tariff_id")
    val tariffId: Int? = null,
    @SerializedName("next_km_price_day_time")
    val nextKmPriceDayTime: String? = null,
    @SerializedName("min_price_night")
    val minPriceNight: Int? = null,
    @SerializedName("min_price_day")
    val minPriceDay: String? = null,
    @SerializedName("second_min_price_day")
    val secondMinPriceDay: String? = null,
    @SerializedName("planting_include_night_time")
    val plantingIncludeNightTime: Int? = null,
    @SerializedName("rounding_type_night")
    val roundingTypeNight: String? = null,
    @SerializedName("wait_driving_time_night")
    val waitDrivingTimeNight: Int? = null,
    @SerializedName("rounding_type_day")
    val roundingTypeDay: String? = null,
    @SerializedName("planting_price_day")
    val plantingPriceDay: String? = null,
    @SerializedName("wait_time_day")
    val waitTimeDay: Int? = null,
    @SerializedName("wait_price_day")
    val waitPriceDay: String? = null,
    @SerializedName("next_km_price_night_time")
    val nextKmPriceNightTime: Int? = null,
    @SerializedName("supply_price_day")
    val supplyPriceDay: String? = null,
    @SerializedName("wait_price_night")
    val waitPriceNight: Int? = null,
    @SerializedName("option_id")
    val optionId: Int? = null,
    @SerializedName("planting_include_night")
    val plantingIncludeNight: Int? = null,
    @SerializedName("rounding_day")
    val roundingDay: String? = null,
    val area: String? = null,
    @SerializedName("next_km_price_day")
    val nextKmPriceDay: String? = null,
    @SerializedName("rounding_night")
    val roundingNight: Int? = null,
    @SerializedName("start_day")
    val startDay: String? = null,
    @SerializedName("second_min_price_night")
    val secondMinPriceNight: Int? = null,
    @SerializedName("wait_driving_time_day")
    val waitDrivingTimeDay: Int? = null,
    val active: Int? = null,
    @SerializedName("supply_price_night")
    val supplyPriceNight: Int? = null,
    @SerializedName("speed_downtime_night")
    val speedDowntimeNight: Int? = null,
    @SerializedName("planting_price_night")
    val plantingPriceNight: Int? = null,
    @SerializedName("tariff_type")
    val tariffType: Any? = null,
    @SerializedName("allow_day_night")
    val allowDayNight: Int? = null,
    @SerializedName("enabled_parking_ratio")
    val enabledParkingRatio: Int? = null,
    @SerializedName("calculation_fix")
    val calculationFix: Int? = null,
    @SerializedName("planting_include_day_time")
    val plantingIncludeDayTime: Int? = null,
    val accrual: String? = null,
    @SerializedName("planting_include_day")
    val plantingIncludeDay: String? = null,
    @SerializedName("wait_time_night")
    val waitTimeNight: Int? = null,
    @SerializedName("next_cost_unit_day")
    val nextCostUnitDay: String? = null,
    @SerializedName("next_km_price_night")
    val nextKmPriceNight: Int? = null,
    @SerializedName("next_cost_unit_night")
    val nextCostUnitNight: String? = null
)
