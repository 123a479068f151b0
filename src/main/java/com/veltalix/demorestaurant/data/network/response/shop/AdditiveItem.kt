/*
 * An additive entry with a required id and optional cost text and name.
 */
package com.veltalix.demorestaurant.data.network.response.shop

data class AdditiveItem (
    val id: String,
    val cost: String? = null,
    val name: String? = null,
)
