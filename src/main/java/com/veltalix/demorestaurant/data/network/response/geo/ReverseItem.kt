/*
 * Holds one entry of a reverse results list, which Gson maps from the JSON keys address, distance
 * and type.
 */
package com.veltalix.demorestaurant.data.network.response.geo

import com.google.gson.annotations.SerializedName

data class ReverseItem(

@field:SerializedName("address")
var address: ReverseAddress,

@field:SerializedName("distance")
var distance: Double,

@field:SerializedName("type")
var type: String

)
