/*
 * A type entry with a required id, cost and discounted cost kept as strings, and optional
 * remainders.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName

data class TypesItem(
    val id: String,
    val cost: String? = null,
    @SerializedName("cost_discount")
    val costDiscount: String? = null,
    val description: String? = null,
    val name: String? = null,
    val remainders: List<RemaindersItem>? = null
)
