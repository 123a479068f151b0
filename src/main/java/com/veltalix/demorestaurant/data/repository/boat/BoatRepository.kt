/*
 * Loads boat and dock data from ClientApi. getBoat runs an Rx chain that reports to a
 * RequestCallbackListener, while getBoatsForOrder and getDock are suspend functions returning a
 * RequestResult from the inherited safeApiCall. Each method stamps one time and builds a
 * key-sorted TreeMap of the request fields. It passes that map with the profile to getHeaders and
 * sends matching values as the call arguments. The callback path ends in the overridden
 * handleResponse below, which reports success for a GetBoatResponse alone.
 */
package com.veltalix.demorestaurant.data.repository.boat

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse
import com.veltalix.demorestaurant.data.network.response.boats.BoatsForOrderResponse
import com.veltalix.demorestaurant.data.network.response.boats.GetBoatResponse
import com.veltalix.demorestaurant.data.network.response.boats.GetDockResponse
import com.veltalix.demorestaurant.data.repository.BaseRepositoryImpl
import com.veltalix.demorestaurant.data.storage.dao.OrderDao
import com.veltalix.demorestaurant.data.storage.dao.TenantDao
import com.veltalix.demorestaurant.util.lat
import com.veltalix.demorestaurant.util.lon
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import java.util.Date
import java.util.TreeMap

class BoatRepository(private val clientApi: ClientApi, private val tenantDao: TenantDao, private val orderDao: OrderDao,
                     private val context: Context, private val helper: PreferencesHelper) : BaseRepositoryImpl() {

    fun getBoat(boatId: String, date: String, profile: Profile, listener: RequestCallbackListener) {
        val time = Date().time.toString()

        // boat_id, client_id, current_time and date reach getHeaders in this sorted order and are
        // also sent as the getBoat arguments.
        val requestParams = TreeMap<String, String>().apply {
            put("boat_id", boatId)
            put("client_id", profile.clientId)
            put("current_time", time)
            put("date", date)
        }

        // Callbacks are delivered on the main thread; onPreExecute runs at subscription, and
        // onPostExecute runs after success, error or disposal.
        val disposable = clientApi
                .getBoat(getHeaders(context, profile, requestParams), boatId, profile.clientId, time, date)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { listener.onPreExecute(it) }
                .doFinally { listener.onPostExecute() }
                .subscribe({
                    handleResponse(listener, it)
                }, {
                    listener.onError(it)
                })

        // The request is tracked in the base compositeDisposable so it can be disposed with the
        // others.
        compositeDisposable.add(disposable)
    }

    suspend fun getBoatsForOrder(tariff: Tariff, location: LatLng, profile: Profile): RequestResult<BoatsForOrderResponse> {
        val time = Date().time.toString()
        // The car class is fixed here and used both in the map and as the request argument, so the
        // two values always agree.
        val carClass = "4"

        val requestParams = TreeMap<String, String>().apply {
            put("car_class_id", carClass)
            put("current_time", time)
            // lat and lon turn the LatLng into the strings stored here, and they are called again
            // with the same location for the request arguments.
            put("lat", lat(location))
            put("lon", lon(location))
            put("tariff_id", tariff.tariffId)
        }

        // The headers are computed inside the block, so they are built under the dispatcher passed
        // to safeApiCall.
        return safeApiCall(Dispatchers.IO) {
            val headers = getHeaders(context, profile, requestParams)
            clientApi.getBoatsForOrder(headers, carClass, time, lat(location), lon(location), tariff.tariffId)
        }
    }

    suspend fun getDock(dockId: String, profile: Profile): RequestResult<GetDockResponse> {
        val time = Date().time.toString()

        // getDock needs only the timestamp and the dock id.
        val requestParams = TreeMap<String, String>().apply {
            put("current_time", time)
            put("dock_id", dockId)
        }

        return safeApiCall(Dispatchers.IO) {
            val headers = getHeaders(context, profile, requestParams)
            clientApi.getDock(headers, time, dockId)
        }
    }

    /**
     * This replaces the base handling for the Rx responses from getBoat.
     */
    override fun handleResponse(listener: RequestCallbackListener, response: BaseResponse) {
        // Code 0 takes the success branch; any other code, for example 3, becomes
        // ResponseError(info, 3) passed to onError.
        when (response.code) {
            0 -> {
                // Only a GetBoatResponse has its result forwarded; any other response type with
                // code 0 reaches no listener method, though doFinally still calls onPostExecute.
                when(response) {
                    is GetBoatResponse -> listener.onSuccess(response.result)
                }
            }
            else -> {
                listener.onError(ResponseError(response.info, response.code))
            }
        }
    }
}
