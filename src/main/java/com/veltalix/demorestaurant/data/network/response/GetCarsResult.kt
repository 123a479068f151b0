/*
 * Holds the cars list, which is empty when the JSON omits it.
 */
package com.veltalix.demorestaurant.data.network.response

data class GetCarsResult (
        var cars: List<CarsItem> = emptyList()
)
