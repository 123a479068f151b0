/*
 * Plain model of one tariff offered on a segment, not a Room entity; cost is kept as a string that
 * defaults to "0", and Segment carries these in tariffList.
 */
package com.veltalix.demorestaurant.data.model.trip

class TripTariff() {
    var tariffId: String = ""
    var cost: String = "0"
    var name: String = ""
    var description: String = ""

    constructor(tariffId: String, cost: String, name: String, description: String) : this() {
        this.tariffId = tariffId
        this.cost = cost
        this.name = name
        this.description = description
    }

    override fun toString(): String {
        return "TripTariff(tariffId='$tariffId', cost='$cost', name='$name', description='$description')"
    }


}
