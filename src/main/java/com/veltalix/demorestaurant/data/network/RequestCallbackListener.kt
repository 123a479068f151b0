/*
 * Declares the callback contract a network request reports to: onPreExecute receives the RxJava
 * Disposable when work starts, and onPostExecute and onError must be implemented. Every onSuccess
 * overload has an empty default body, so an implementer overrides only the result shapes it
 * expects. Which overload runs is fixed at compile time by the static types of the caller's
 * arguments.
 */
package com.veltalix.demorestaurant.data.network

import com.veltalix.demorestaurant.data.network.response.AcceptResult
import com.veltalix.demorestaurant.data.network.response.ClientBalancesResult
import com.veltalix.demorestaurant.data.network.response.CostingOrderResult
import com.veltalix.demorestaurant.data.network.response.base.BaseMeta
import com.veltalix.demorestaurant.data.network.response.boats.BoatResult
import com.veltalix.demorestaurant.data.network.response.boats.DockInfo
import com.veltalix.demorestaurant.data.network.response.boats.GetMapObjects
import com.veltalix.demorestaurant.data.network.response.order.ClientProfile
import com.veltalix.demorestaurant.data.network.response.order.CostResult
import com.veltalix.demorestaurant.data.network.response.order.CreateOrderResult
import com.veltalix.demorestaurant.data.network.response.order.OrderInfo
import com.veltalix.demorestaurant.data.network.response.profile.UpdateProfileResult
import com.veltalix.demorestaurant.data.network.response.shop.ProviderItemResult
import com.veltalix.demorestaurant.data.network.response.shop.ProviderNewsResult
import com.veltalix.demorestaurant.data.network.response.tenant.Settings
import com.veltalix.demorestaurant.data.network.response.tenant.auth.SmsPassResult
import com.veltalix.demorestaurant.data.network.response.trip.RejectTripResult
import com.veltalix.demorestaurant.data.network.response.trip.TripClient
import com.veltalix.demorestaurant.data.network.response.trip.TripInfoResult
import io.reactivex.disposables.Disposable

interface RequestCallbackListener {
    /**
     * Holding the Disposable lets the listener dispose it and stop the request before it
     * completes.
     */
    fun onPreExecute(disposable: Disposable)

    fun onPostExecute()

    fun onError(throwable: Throwable)

    fun onSuccess(list: List<Any>){}

    fun onSuccess(value: Boolean) {}
    fun onSuccess(result: SmsPassResult, code: Int) {}
    fun onSuccess(value: String?, errorCode: Int){}

    fun onSuccess(result: Settings){}

    fun onSuccess(result: ClientProfile){}
    fun onSuccess(result: ProviderItemResult){}
    fun onSuccess(result: ProviderNewsResult){}

    fun onSuccess(result: BoatResult) {}
    /**
     * Because GetMapObjects? and String? both accept null, a call with a bare null literal matches
     * several overloads and will not compile, so the caller must pass a typed value.
     */
    fun onSuccess(result: GetMapObjects?) {}
    fun onSuccess(result: DockInfo){}
    fun onSuccess(list: List<Any>, baseMeta: BaseMeta?){}

    fun onSuccess(result: CostResult){}
    fun onSuccess(result: CostingOrderResult) {}

    fun onSuccess(result: CreateOrderResult){}
    fun onSuccess(result: OrderInfo){}
    /**
     * Has no argument, for results that carry no payload.
     */
    fun onSuccess() {}

    fun onSuccess(result: AcceptResult, code: Int) {}
    fun onSuccess(result: RejectTripResult) {}
    fun onSuccess(sections: List<Any>, properties: List<Any>) {}
    fun onSuccess(result: TripClient) {}
    fun onSuccess(result: TripInfoResult) {}

    /**
     * An unsuffixed integer literal such as 5 resolves to the Int overload below, so reaching this
     * one needs a Long such as 5L.
     */
    fun onSuccess(value: Long) {}
    fun onSuccess(value: Int) {}
    fun onSuccess(value: String?) {}
    fun onSuccess(first: String?, second: String?) {}

    fun onSuccess(result: UpdateProfileResult) {}

    fun onSuccess(result: ClientBalancesResult) {}
}
