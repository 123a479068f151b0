/*
 * Holds one worker's offer for an order: the worker's name, distance, price, car, rating and
 * timing values. Its identity is reduced to the worker's call sign.
 */
package com.veltalix.demorestaurant.data.model.order

class WorkerOffer {
    var workerId: String? = null
    var workerName: String? = null
    var distance: Int? = null
    var workerSecondName: String? = null
    var workerLastName: String? = null
    var orderPrice: String? = null
    var workerPhotoUrl: String = ""
    var workerResponseUuid: String = ""
    var rating: Double = 0.0
    var workerCallSign: Int = 0
    var carInfo: String = ""
    var timeToClient: Int = 0
    var offerSec: Int = 0
    var remainingTimeSec: Int = 0

    /**
     * Two offers with call sign 17 compare equal even if their price, distance or timing differ,
     * and hashCode returns that same call sign.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkerOffer) return false
        if (workerCallSign != other.workerCallSign) return false

        return true
    }

    override fun hashCode(): Int {
        return workerCallSign
    }
}
