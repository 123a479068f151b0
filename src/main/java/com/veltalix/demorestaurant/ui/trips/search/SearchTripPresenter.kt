/*
 * Runs a trip search screen. On first attach it loads the profile and the city name. It refreshes
 * a local trip cache from the network and filters the cached trips by start and end labels and a
 * time window. tripListRequest clears and refills the cache, then calls fetchTripList with the
 * startPoint, endPoint, start and end fields, so these must hold the current filter before a
 * refresh. requestTripInfo shows one trip's number and the street route of its first segment.
 * profile is only set in onFirstViewAttach, so both request methods depend on that having run.
 */
package com.veltalix.demorestaurant.ui.trips.search

import android.content.Context

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.trip.TripInfoItem
import com.veltalix.demorestaurant.data.network.response.trip.TripInfoResult
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.repository.trip.TripRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripItemToTripMapper
import com.veltalix.demorestaurant.util.ErrorUtils

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Locale

import moxy.MvpPresenter

class SearchTripPresenter(private val tripRepository: TripRepository,
                          private val profileRepository: ProfileRepository,
                          private val tenantRepository: TenantRepository,
                          private val tripMapper: TripItemToTripMapper) : MvpPresenter<SearchTripView>() {

    /**
     * These filter values are reused after each cache refresh. start and end are divided by 1000
     * before being compared with point times, so they are in units a thousand times finer.
     */
    var startPoint: String = ""
    var endPoint: String = ""
    var start : Long = 0
    var end : Long = 0
    /**
     * Reading this before onFirstViewAttach throws UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        viewState.initVars(profile, tenantRepository.getCity(profile.cityId)?.cityName.orEmpty())
    }

    fun tripListRequest(context: Context, type: String) {

        tripRepository.tripListRequest(profile,type, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onSuccess(list: List<Any>) {
                viewState.showScreenState(ScreenState.Success())

                // The old cache is wiped before the new trips are inserted, so trips absent from
                // the response vanish. If the mapping below throws, the cache is left empty.
                tripRepository.deleteTripList()
                // The list must hold only trip items, otherwise it is treated as missing
                tripMapper.responseToCachedList((if (list.all { it is TripInfoItem }) list as List<TripInfoItem> else null)!!)
                        .forEach {
                            tripRepository.insertTrip(it)
                            tripRepository.insertPointList(it.pointList)
                        }

                // Applies the stored filter to the fresh cache, so the view gets filtered trips
                // rather than the raw response.
                fetchTripList(startPoint, endPoint, start, end)
            }

            override fun onError(throwable: Throwable) {
                viewState.showScreenState(ScreenState.Error(
                        context.getString(ErrorUtils.getErrorDescription(throwable))))
            }

            override fun onPostExecute() {

            }
        })

    }

    fun requestTripInfo(context: Context, tripId: String) {
        tripRepository.tripInfoRequest(tripId, profile, object : RequestCallbackListener {

            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            // A failed detail request shows a Warning state, unlike the Error state used for the
            // list request.
            override fun onError(throwable: Throwable) {
                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }

            override fun onSuccess(result: TripInfoResult) {
                var start: String = ""
                var end: String = ""

                // Finds the streets of the first segment's endpoints. A side with no matching
                // point id stays empty, giving a label such as " - Main St".
                for(point in result.points) {
                    if(point.pointId == result.segments[0].startPointId) start = point.street.toString()
                    if(point.pointId == result.segments[0].endPointId) end = point.street.toString()
                }

                viewState.showTrip(tripId,
                        result.tripNumber,
                        "$start - $end",
                        result.clientInfo != null)
            }

            override fun onPostExecute() {

            }
        })

    }

    // Keeps the cached trips whose points match the start label within the time range and then the end label
    fun fetchTripList(startLabel: String, endLabel: String, start: Long, end: Long) {
        val format = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())

        val tripList = mutableListOf<Trip>()
        for(trip in tripRepository.getTripList()) {
            val pointList = tripRepository.getPointList(trip.tripId)
                    .sortedBy { it.position }

            var departureTime: Long = 0
            var pointPositionStart = 0

            // pointPositionStart counts matching points, and departureTime takes the departure of
            // the first point counted.
            for (i in 0 until pointList.size) {
                val point = pointList[i]

                // Every point except the last must depart within the window start/1000 to end/1000
                // before it can count.
                if(i < pointList.size - 1) {
                    if((start/1000 <= point.departureTime) && (end/1000 >= point.departureTime)) {
                        if(startLabel.isNotEmpty()) {
                            if (point.city.contains(startLabel) || point.street.contains(startLabel)) {
                                if (pointPositionStart == 0) departureTime = point.departureTime

                                pointPositionStart++
                            } else if ((pointPositionStart > 0) && (i > 0) && ((point.arrivalTime == 0L) || (end / 1000 < point.arrivalTime))) {
                                if(endLabel.isNotEmpty()){
                                    if (point.city.contains(endLabel) || point.street.contains(endLabel)) {
                                        if (pointPositionStart == 0) departureTime = point.departureTime
                                        pointPositionStart++
                                    }
                                } else {
                                    if (pointPositionStart == 0) departureTime = point.departureTime
                                    pointPositionStart++
                                }
                            }
                        } else {
                            // With no startLabel, every point departing inside the window counts.
                            if (pointPositionStart == 0) departureTime = point.departureTime

                            pointPositionStart++
                        }
                    }
                } else {
                    if(endLabel.isNotEmpty()){
                        if (point.city.contains(endLabel) || point.street.contains(endLabel)) {
                            pointPositionStart++
                        }
                    } else {
                        pointPositionStart++
                    }
                }
            }

            // At least two counted points are required. Example: start match A, middle point B not
            // counted, last point C matching the end label gives 2, so the trip is kept. If C does
            // not match, the count is 1 and the trip is dropped.
            if ((pointPositionStart > 1)) {
                trip.departureTime = departureTime
                trip.pointList = pointList
                tripList.add(trip)
            }
        }

        viewState.showTripList(tripList)
    }

}
