package com.veltalix.demorestaurant.data.model

/**
 * Identity-based equality, since equals is not overridden.
 */
class Passenger(var name: String = "", var phone: String = "") {
    var id: Long = 0
    var lastName: String = ""
    var secondName: String = ""
    var orderId: String = ""

    /**
     * Prints name and phone, so logging a passenger exposes them.
     */
    override fun toString(): String {
        return "Passenger(name='$name', phone='$phone', lastName='$lastName', secondName='$secondName', orderId='$orderId')"
    }


}
