/*
 * Describes the first screen by a type read from type_screen, plus block and city lists that
 * default to empty.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.google.gson.annotations.SerializedName

class FirstScreenConfiguration (
    @SerializedName("type_screen")
    val screenType: String? = null,
    val blocks: List<FirstScreenBlock> = listOf(),
    val city: List<FirstScreenCity> = listOf()
)
