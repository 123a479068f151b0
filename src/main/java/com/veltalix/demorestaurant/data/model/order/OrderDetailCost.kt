/*
 * Holds a trip price breakdown that Gson fills from a JSON response. Each @SerializedName binds a
 * snake_case key to a property, and unannotated properties such as bonus, commission, tax and rent
 * match keys spelled like the property. Every property starts null, so a key missing from the
 * response stays null rather than failing. Nearly all values stay as server strings, so any
 * arithmetic needs parsing first. Implementing Serializable lets a whole instance be written with
 * Java serialization.
 */
package com.veltalix.demorestaurant.data.model.order

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.boats.BoatRent
import java.io.Serializable

/**
 * Класс описывающий результаты цены поездки
 */
class OrderDetailCost : Serializable {


    // Основная строка с ценой заказа
   @SerializedName("summary_cost")
    var summaryCost: String? = null

    // Расстояние подачи таксиста
    @SerializedName("distance_for_plant")
   var distanceForPlant: String? = null

    // Время подачи
    @SerializedName("planting_include_time")
    var plantingIncludeTime: String? = null

    //Стоимость подачи таксиста
    @SerializedName("distance_for_plant_cost")
    var distanceForPlantCost: String? = null

    // Общее расстояние
    @SerializedName("summary_distance")
    var summaryDistance: String? = null

    // Общее время
    @SerializedName("summary_time")
    var summaryTime: String? = null

    /**
     * Bound to planting_include and kept as a raw string, so any number or flag in it must be
     * parsed by the caller.
     */
    @SerializedName("planting_include")
    var plantingInclude: String? = null

    //Цена подачи
    @SerializedName("planting_price")
    var plantingPrice: String? = null

    //Бонусы
    var bonus: Any? = null

    //Комиссия системы
    var commission: String? = null

    //Надбавка
    var surcharge: String? = null

    /**
     * Unannotated, so Gson reads the key time. Because it is Int?, a fractional or non-numeric
     * value there makes deserialization throw.
     */
    var time: Int? = null

    //Налог
    var tax: String? = null

    /**
     * Starts the city_ group of distance, time and cost figures, each passed through unchanged as
     * the server's string.
     */
    @SerializedName("city_distance")
    var cityDistance: String? = null

    @SerializedName("city_time")
    var cityTime: String? = null

    @SerializedName("city_cost")
    var cityCost: String? = null

    @SerializedName("city_next_km_price")
    var cityNextKmPrice: String? = null

    @SerializedName("city_next_km_price_time")
    var cityNextKmPriceTime: String? = null

    @SerializedName("city_wait_time")
    var cityWaitTime: String? = null

    @SerializedName("city_wait_price")
    var cityWaitPrice: String? = null

    /**
     * Separate from cityWaitTime above: city_time_wait and city_wait_time are distinct JSON keys,
     * so the two properties must not be merged.
     */
    @SerializedName("city_time_wait")
    var cityTimeWait: String? = null

    @SerializedName("city_wait_cost")
    var cityWaitCost: String? = null

    @SerializedName("city_wait_driving")
    var cityWaitDriving: String? = null

    @SerializedName("city_cost_time")
    var cityCostTime: String? = null

    @SerializedName("city_next_cost_unit")
    var cityNextCostUnit: String? = null

    /**
     * The out_ group repeats the city_ fields under out_ keys; some drop the city word, such as
     * out_next_km_price.
     */
    @SerializedName("out_city_distance")
    var outCityDistance: String? = null

    @SerializedName("out_city_time")
    var outCityTime: String? = null

    @SerializedName("out_city_cost")
    var outCityCost: String? = null

    @SerializedName("out_city_cost_time")
    var outCityCostTime: String? = null

    @SerializedName("out_next_km_price")
    var outNextKmPrice: String? = null

    @SerializedName("out_next_km_price_time")
    var outNextKmPriceTime: String? = null

    /**
     * Like the city pair, out_time_wait and out_wait_time are distinct keys held in separate
     * properties.
     */
    @SerializedName("out_time_wait")
    var outTimeWait: String? = null

    @SerializedName("out_wait_time")
    var outWaitTime: String? = null

    @SerializedName("out_wait_price")
    var outWaitPrice: String? = null

    @SerializedName("out_wait_cost")
    var outWaitCost: String? = null

    @SerializedName("out_wait_driving")
    var outWaitDriving: String? = null

    @SerializedName("out_next_cost_unit")
    var outNextCostUnit: String? = null

    @SerializedName("start_point_location")
    var startPointLocation: String? = null

    @SerializedName("intervals_data")
    var intervalsData: String? = null

    /**
     * Several fields from here on are Any?, so Gson stores whatever JSON type arrives, for example
     * a Double for a number or a map for an object. Check the runtime type before casting.
     */
    @SerializedName("agent_commission")
    var agentCommission: Any? = null

    @SerializedName("promo_discount_value")
    var promoDiscountValue: Any? = null

    @SerializedName("promo_discount_percent")
    var promoDiscountPercent: Any? = null

    @SerializedName("tenant_reward")
    var tenantReward: Any? = null

    @SerializedName("supply_price")
    var supplyPrice: String? = null

    @SerializedName("additional_cost")
    var additionalCost: String? = null

    /**
     * Int? flag, whereas isFix below is a String, so the two need different comparisons.
     */
    @SerializedName("is_fix_by_dispatcher")
    var isFixByDispatcher: Int? = null

    @SerializedName("worker_tariff_id")
    var workerTariffId: Any? = null

    @SerializedName("partner_commission")
    var partnerCommission: Any? = null

    @SerializedName("before_time_wait")
    var beforeTimeWait: String? = null

    @SerializedName("before_time_wait_cost")
    var beforeTimeWaitCost: String? = null

    @SerializedName("accrual_city")
    var accrualCity: String? = null

    @SerializedName("accrual_out")
    var accrualOut: String? = null

    @SerializedName("refill_bonus")
    var refillBonus: Any?=null

    @SerializedName("writeoff_bonus_id")
    var writeOffBonusId: Any? = null

    @SerializedName("refill_bonus_id")
    var refillBonusId: Any? = null

    @SerializedName("is_fix")
    var isFix: String? = null

    @SerializedName("order_id")
    var orderId: Int? = null

    @SerializedName("detail_id")
    var detailId: Int? = null

    /**
     * Read from the key rent. Since this class is Serializable, Java serialization of a non-null
     * rent works only if BoatRent is Serializable too.
     */
    var rent: BoatRent? = null
}
