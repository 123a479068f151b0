/*
 * Holds a client's phone and numeric id, each null when the data leaves it out.
 */
package com.veltalix.demorestaurant.data.network.response.order

data class Client(

	val phone: String? = null,

	val id: Int? = null
)
