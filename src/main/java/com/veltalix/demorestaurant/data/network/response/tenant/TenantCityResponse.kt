/*
 * Wraps the list of cities read from the JSON key city_list.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.google.gson.annotations.SerializedName

class TenantCityResponse(@SerializedName("city_list") val cityList: List<CityListItem>)
