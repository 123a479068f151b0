/*
 * Turns an accessible-car response into a CarModel built from brand and model.
 */
package com.veltalix.demorestaurant.data.storage.mappers

import com.veltalix.demorestaurant.data.model.CarModel
import com.veltalix.demorestaurant.data.network.response.cars.AccessibleCars
import com.veltalix.demorestaurant.data.storage.EntityMapper

class AccessibleCarToCarModelMapper :
    EntityMapper<AccessibleCars, CarModel> {
    /**
     * Brand and model names default to "" when absent; the ids are converted to text with
     * toString.
     */
    override fun responseToCached(item: AccessibleCars): CarModel =
        CarModel(item.brand?.name ?: "", item.model?.name ?: "", item.brand?.id.toString(), item.model?.id.toString())
}
