/*
 * Names the three delivery modes a value can take: DELIVERY, PICKUP, INSIDE.
 */
package com.veltalix.demorestaurant.data.model.shop.other

enum class DeliveryType {
    DELIVERY, PICKUP, INSIDE
}
