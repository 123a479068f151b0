/*
 * One history entry: an address with an optional label, both nullable.
 */
package com.veltalix.demorestaurant.data.network.response

import com.veltalix.demorestaurant.data.model.Address

data class ClientHistoryResult (
    val address: Address? = null,
    val label: String? = null
)
