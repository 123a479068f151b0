/*
 * Wraps one client phone number, null when the JSON omits it.
 */
package com.veltalix.demorestaurant.data.network.response

data class ClientPhonesItem(

    val phone: String? = null

)
