/*
 * One contact entry of a city, with nullable name, type and value strings.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

data class CityContactsResponse (
    val name: String? = null,
    val type: String? = null,
    val value: String? = null
)
