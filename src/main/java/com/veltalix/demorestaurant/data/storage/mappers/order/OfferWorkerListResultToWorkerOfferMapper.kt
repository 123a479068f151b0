/*
 * Builds WorkerOffer models from price-offer responses by filling a fresh WorkerOffer field by
 * field, one offer per response. The list method maps each element in order into a new ArrayList.
 */
package com.veltalix.demorestaurant.data.storage.mappers.order

import com.veltalix.demorestaurant.data.model.order.WorkerOffer
import com.veltalix.demorestaurant.data.network.response.order.price_offering.OfferWorkerListResult
import com.veltalix.demorestaurant.data.storage.EntityMapper

class OfferWorkerListResultToWorkerOfferMapper: EntityMapper<OfferWorkerListResult, WorkerOffer> {

    override fun responseToCached(item: OfferWorkerListResult): WorkerOffer {
        return WorkerOffer().also {
            // A missing offer time becomes 0 and a missing rating becomes 0.0, while the other
            // nullable fields are copied as they are.
            it.offerSec = item.offerSec ?: 0
            it.workerSecondName = item.workerSecondName
            it.distance = item.distance
            // Call sign, response uuid, car info and time to client must be present: a null in any
            // of them makes the !! throw, which also aborts the whole list mapping.
            it.workerCallSign = item.workerCallSign!!
            it.workerPhotoUrl = item.workerPhotoUrl ?: ""
            it.workerName = item.workerName
            it.rating = item.rating ?: 0.0
            it.orderPrice = item.orderPrice
            it.workerResponseUuid = item.workerResponseUuid!!
            it.remainingTimeSec = item.remainingTimeSec
            it.workerId = item.workerId
            it.workerLastName = item.workerLastName
            it.carInfo = item.carInfo!!
            it.timeToClient = item.timeToClient!!
        }
    }

    override fun responseToCachedList(list: List<OfferWorkerListResult>): List<WorkerOffer> {
        val res = ArrayList<WorkerOffer>()
        list.forEach {
            res.add(responseToCached(it))
        }
        return res
    }

}
