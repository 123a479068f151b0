/*
 * Converts one car response item into a Car for cached map display.
 */
package com.veltalix.demorestaurant.data.storage.mappers

import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.network.response.CarsItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class CarItemToCarMapper :
    EntityMapper<CarsItem, Car> {
    /**
     * A missing coordinate or degree becomes zero. An empty degree string is skipped, because
     * "".toFloat() would throw. The car counts as free only when carIsFree is exactly 1.
     */
    override fun responseToCached(item: CarsItem): Car = Car(
        item.carLat?.toDouble() ?: 0.0,
        item.carLon?.toDouble() ?: 0.0,
        item.degree?.takeIf { it.isNotEmpty() }?.toFloat() ?: 0F,
        item.carNumber ?: "",
        item.carClass ?: "",
        item.carIsFree == 1
    )
}
