/*
 * Bonus system entry with mutable, non-nullable fields and preset defaults.
 */
package com.veltalix.demorestaurant.data.network.response

class ClientBalancesBonusSystem {
    var active: Int = 0

    var id: Int = 0

    var name: String = ""
}
