/*
 * Keeps trips and trip points through TripDao and sends trip requests to ClientApi. Most storage
 * methods pass straight through to the DAO. The upserts look up the record first to choose between
 * insert and update. The list inserts write items one at a time. Each request method takes the
 * current time and fills a key-sorted map of its parameters, which getHeaders turns into headers.
 * It then subscribes to the API call, and its disposable is kept in compositeDisposable.
 * handleResponse dispatches a successful response to the listener by its type and turns any other
 * code into a ResponseError.
 */
package com.veltalix.demorestaurant.data.repository.trip

import android.content.Context
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse
import com.veltalix.demorestaurant.data.network.response.trip.AddClientToTripResponse
import com.veltalix.demorestaurant.data.network.response.trip.RejectTripResponse
import com.veltalix.demorestaurant.data.network.response.trip.TripInfoResponse
import com.veltalix.demorestaurant.data.network.response.trip.TripOptionsItem
import com.veltalix.demorestaurant.data.network.response.trip.TripsListResponse
import com.veltalix.demorestaurant.data.repository.BaseRepositoryImpl
import com.veltalix.demorestaurant.data.storage.dao.TripDao
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.net.URLEncoder
import java.util.Date
import java.util.TreeMap

class TripRepositoryImpl(
    private val clientApi: ClientApi,
    private val context: Context,
    private val tripDao: TripDao
) : BaseRepositoryImpl(), TripRepository {

    override fun upsertTrip(trip: Trip) {
        // A null lookup by tripId means insert. Any other result means the whole stored trip is
        // updated with the given one.
        if (tripDao.getTrip(trip.tripId) == null) {
            insertTrip(trip)
        } else {
            updateTrip(trip)
        }
    }

    override fun insertTrip(trip: Trip) = tripDao.insertTrip(trip)

    override fun updateTrip(trip: Trip) = tripDao.updateTrip(trip)

    override fun getTrip(tripId: String) = tripDao.getTrip(tripId)

    override fun insertTripList(tripList: List<Trip>) {
        // Calls insertTrip directly, so unlike upsertTrip there is no existence check. An empty
        // list writes nothing.
        tripList.forEach {
            tripDao.insertTrip(it)
        }
    }

    override fun getTripList() = tripDao.getTripList()

    override fun getTripList(tripId: String) = tripDao.getTripList(tripId)

    override fun getTripList(start: Long, end: Long) = tripDao.getTripList(start, end)

    override fun deleteTripList() = tripDao.deleteTripList()

    override fun upsertPoint(point: TripPoint) {
        // Same lookup-then-write choice as upsertTrip, keyed by pointId.
        if (tripDao.getPoint(point.pointId) == null) {
            insertPoint(point)
        } else {
            updatePoint(point)
        }
    }

    override fun insertPoint(point: TripPoint) = tripDao.insertPoint(point)

    override fun updatePoint(point: TripPoint) = tripDao.updatePoint(point)

    override fun getPoint(pointId: String) = tripDao.getPoint(pointId)

    override fun getPointListByInterval(start: Long, end: Long) =
        tripDao.getPointListByInterval(start, end) ?: emptyList()

    override fun getPointListByDeparture(start: Long, end: Long) =
        tripDao.getPointListByDeparture(start).filter { it.departureTime <= end }

    override fun insertPointList(pointList: List<TripPoint>) {
        pointList.forEach {
            tripDao.insertPoint(it)
        }
    }

    override fun getPointList(tripId: String) = tripDao.getPointList(tripId)

    override fun deletePointList(tripId: String) = tripDao.deletePointList(tripId)

    override fun deletePointList() = tripDao.deletePointList()

    override fun addClientTripRequest(
        tripId: String,
        segmentId: String,
        tariffId: String,
        comment: String,
        seatsCount: String,
        profile: Profile,
        optionList: List<TripOptionsItem>,
        listener: RequestCallbackListener
    ) {
        // Milliseconds since the epoch as a string. The same value goes into the header map and
        // into the API call, so both carry one timestamp.
        val currentTime = Date().time.toString()

        // A TreeMap keeps its keys in natural order: client_data, client_id, current_time,
        // taxi_client_data, whatever order they are put in.
        val headersMap: TreeMap<String, String> = TreeMap<String, String>()

        val clientData = JSONObject()
        clientData.put("client_id", profile.clientId)
        clientData.put("comment", comment)
        clientData.put("count_of_reserved_seats", seatsCount)
        // The match is exact and case-sensitive. For any other payment type the pan key is left
        // out entirely.
        if (profile.paymentType == "CARD") {
            clientData.put("pan", profile.pan)
        }
        clientData.put("payment", profile.paymentType)
        // Every new booking is sent as unpaid.
        clientData.put("payment_status", "NOT_PAID")
        clientData.put("segment_id", segmentId)
        clientData.put("tariff_id", tariffId)
        clientData.put("trip_id", tripId)

        // With no options, the options key is left out rather than sent as an empty array.
        if (optionList.isNotEmpty()) {
            val optionListArray = JSONArray()
            optionList.forEach { option ->
                val optionItem = JSONObject()
                optionItem.put("id", option.id)
                optionItem.put("cost", option.cost)
                optionListArray.put(optionItem)
            }
            clientData.put("options", optionListArray)
        }

        // The string is serialized once and used twice. It goes unchanged into the API call and
        // URL-encoded into the header map.
        val clientDataString = clientData.toString()

        val taxiData = JSONObject()
        taxiData.put("city_id", profile.cityId)
        taxiData.put("last_name", profile.surname)
        taxiData.put("name", profile.name)
        taxiData.put("phone", profile.phone)
        taxiData.put("second_name", "")
        taxiData.put("tenant_id", profile.tenantId)
        val taxiDataString = taxiData.toString()

        // Encoded backslashes are stripped from the values used for the header signature
        headersMap["client_data"] = URLEncoder.encode(clientDataString, "UTF-8").replace("%5C", "")
        headersMap["current_time"] = currentTime
        headersMap["client_id"] = profile.clientId
        headersMap["taxi_client_data"] = URLEncoder.encode(taxiDataString, "UTF-8").replace("%5C", "")

        val headers = getHeaders(context, profile, headersMap)

        // Work runs on a new thread and results arrive on the main thread. An error reaches
        // listener.onError once, from the subscribe error callback, and onPostExecute always runs.
        compositeDisposable.add(
            clientApi.addTripClient(
                headers,
                clientDataString,
                profile.clientId,
                currentTime,
                taxiDataString
            )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { listener.onPreExecute(it) }
                .doFinally { listener.onPostExecute() }
                .subscribe({ handleResponse(listener, it) }, { listener.onError(it) })
        )
    }

    override fun ownTripListRequest(
        profile: Profile,
        type: String,
        listener: RequestCallbackListener
    ) {
        val currentTime = Date().time.toString()

        // Unlike the other requests, this one uses the key filter[type] in the header map, while
        // the API call receives the same value as a plain type argument.
        val headersMap: TreeMap<String, String> = TreeMap<String, String>()
        headersMap["client_id"] = profile.clientId
        headersMap["current_time"] = currentTime
        headersMap["filter[type]"] = type

        // Same scheduling and callback order as addClientTripRequest.
        val headers = getHeaders(context, profile, headersMap)

        compositeDisposable.add(
            clientApi.getOwnTripList(
                headers,
                profile.clientId,
                currentTime,
                type
            )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { listener.onPreExecute(it) }
                .doFinally { listener.onPostExecute() }
                .subscribe({ handleResponse(listener, it) }, { listener.onError(it) })
        )
    }

    override fun rejectTripRequest(
        profile: Profile,
        tripId: String,
        listener: RequestCallbackListener
    ) {
        val currentTime = Date().time.toString()

        // Holds exactly the three values that are also passed to rejectTrip.
        val headersMap: TreeMap<String, String> = TreeMap<String, String>()
        headersMap["client_id"] = profile.clientId
        headersMap["current_time"] = currentTime
        headersMap["trip_id"] = tripId

        val headers = getHeaders(context, profile, headersMap)

        compositeDisposable.add(
            clientApi.rejectTrip(
                headers,
                profile.clientId,
                currentTime,
                tripId
            )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { listener.onPreExecute(it) }
                .doFinally { listener.onPostExecute() }
                .subscribe({ handleResponse(listener, it) }, { listener.onError(it) })
        )
    }

    override fun tripListRequest(profile: Profile, type: String, listener: RequestCallbackListener) {
        val currentTime = Date().time.toString()

        // Both client_id and tenant_id come from the profile and are sent in the map and as call
        // arguments.
        val headersMap: TreeMap<String, String> = TreeMap<String, String>()
        headersMap["client_id"] = profile.clientId
        headersMap["current_time"] = currentTime
        headersMap["tenant_id"] = profile.tenantId
        headersMap["type"] = type

        val headers = getHeaders(context, profile, headersMap)

        compositeDisposable.add(
            clientApi.getTripList(
                headers,
                profile.clientId,
                currentTime,
                profile.tenantId,
                type
            )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { listener.onPreExecute(it) }
                .doFinally { listener.onPostExecute() }
                .subscribe({ handleResponse(listener, it) }, { listener.onError(it) })
        )
    }

    override fun tripInfoRequest(
        tripId: String,
        profile: Profile,
        listener: RequestCallbackListener
    ) {
        val currentTime = Date().time.toString()
        // An empty client id becomes null. It is then left out of the header map and passed to
        // getTripInfo as null. For example, with clientId "" the map holds only current_time,
        // tenant_id and trip_id.
        val clientId = if (profile.clientId.isNotEmpty()) profile.clientId else null

        val headersMap: TreeMap<String, String> = TreeMap<String, String>()
        // Adding the key only when an id is present keeps the map and the call arguments in
        // agreement.
        clientId?.let { headersMap["client_id"] = clientId }
        headersMap["current_time"] = currentTime
        headersMap["tenant_id"] = profile.tenantId
        headersMap["trip_id"] = tripId

        val headers = getHeaders(context, profile, headersMap)

        compositeDisposable.add(
            clientApi.getTripInfo(
                headers,
                clientId,
                currentTime,
                profile.tenantId,
                tripId
            )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { listener.onPreExecute(it) }
                .doFinally { listener.onPostExecute() }
                .subscribe({ handleResponse(listener, it) }, { listener.onError(it) })
        )
    }

    /**
     * Code 0 means success, and the callback is chosen by the response's runtime type. A
     * successful response of a type not checked here produces no success callback. The checks are
     * separate ifs rather than an else chain.
     */
    override fun handleResponse(listener: RequestCallbackListener, response: BaseResponse) {
        Timber.d("handleResponse $response")

        if (response.code == 0) {
            if (response is TripsListResponse) {
                // The only branch that passes result without a non-null assertion.
                listener.onSuccess(response.result)
            }

            if (response is TripInfoResponse) {
                // A null result makes the assertion throw a NullPointerException instead of
                // calling onSuccess.
                listener.onSuccess(response.result!!)
            }

            if (response is RejectTripResponse) {
                listener.onSuccess(response.result!!)
            }

            if (response is AddClientToTripResponse) {
                // Either a null result or a null tripClient makes this throw a
                // NullPointerException.
                listener.onSuccess(response.result?.tripClient!!)
            }
        } else {
            // Any non-zero code, negative included, becomes a ResponseError that carries the
            // server's info and code. For example, code 5 gives ResponseError(info, 5).
            listener.onError(ResponseError(response.info, response.code))
        }
    }
}
