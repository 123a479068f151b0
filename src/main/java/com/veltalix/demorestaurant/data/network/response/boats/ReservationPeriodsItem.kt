/*
 * Describes one reservation period by date, interval and status, all of them nullable strings.
 */
package com.veltalix.demorestaurant.data.network.response.boats

data class ReservationPeriodsItem(
    val date: String? = null,
    val interval: String? = null,
    val status: String? = null
)
