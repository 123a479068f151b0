/*
 * Copies a time-interval response into a new OrderTimeInterval field for field, with no defaults
 * or checks, so each value reaches the model exactly as the response holds it.
 */
package com.veltalix.demorestaurant.data.storage.mappers.order

import com.veltalix.demorestaurant.data.model.shop.OrderTimeInterval
import com.veltalix.demorestaurant.data.network.response.order.TimeIntervalResponse
import com.veltalix.demorestaurant.data.storage.EntityMapper

class TimeIntervalToOrderTimeIntervalMapper: EntityMapper<TimeIntervalResponse, OrderTimeInterval> {

    override fun responseToCached(item: TimeIntervalResponse): OrderTimeInterval {
        return OrderTimeInterval().also {
            it.intervalId = item.intervalId
            it.date = item.date
            it.value = item.value
            it.type = item.type
            it.soonTime = item.soonTime
        }
    }
}
