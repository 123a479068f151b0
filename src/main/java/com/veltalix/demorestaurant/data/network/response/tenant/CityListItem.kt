/*
 * Describes one city from JSON, mapping snake_case keys to camelCase fields with non-null
 * defaults.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.google.gson.annotations.SerializedName

data class CityListItem(

    @SerializedName("city_lat")
    var cityLat: String = "",

    @SerializedName("city_name")
    var cityName: String = "",

    var contacts: List<CityContactsResponse>? = null,

    var currency: String = "",

    @SerializedName("minor_unit")
    var minorUnit: Int = 0,

    @SerializedName("city_lon")
    var cityLon: String = "",

    @SerializedName("city_id")
    var cityId: String = "",

    @SerializedName("city_reseption_area")
    var cityReseptionArea: List<List<Float>> = listOf()


    )
