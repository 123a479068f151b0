/*
 * Holds a bonus system's id, active flag and name, each nullable.
 */
package com.veltalix.demorestaurant.data.network.response

data class BonusSystem(
    val id: Int? = null,
    val active: Int? = null,
    val name: String? = null
)
