/*
 * Wraps one nullable phone number, the element type of ClientProfile's clientPhones list.
 */
package com.veltalix.demorestaurant.data.network.response.order

data class ClientPhonesItem(

	val phone: String? = null
)
