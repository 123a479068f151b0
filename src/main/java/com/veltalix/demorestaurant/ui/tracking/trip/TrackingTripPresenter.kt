/*
 * Loads a trip for tracking, matches its segments to the trip's points, and pushes the trip,
 * addresses, worker and screen state to the view. It can also reject a trip and list the city's
 * contacts. init must run first, because every other method reads the tripId, profile or city it
 * sets. Network results arrive through RequestCallbackListener callbacks, and each outcome ends in
 * a ScreenState sent to the view.
 */
package com.veltalix.demorestaurant.ui.tracking.trip

import android.content.Context

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.data.model.trip.Segment
import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.trip.RejectTripResult
import com.veltalix.demorestaurant.data.network.response.trip.SegmentTariffItem
import com.veltalix.demorestaurant.data.network.response.trip.TripInfoResult
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.repository.trip.TripRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.TripAddressToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.SegmentItemToSegmentMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripInfoToTripMapper
import com.veltalix.demorestaurant.util.ErrorUtils

import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

class TrackingTripPresenter(val context: Context,
                            private val tripRepository: TripRepository,
                            private val tenantRepository: TenantRepository,
                            private val tripInfoMapper: TripInfoToTripMapper,
                            private val profileRepository: ProfileRepository,
                            private val segmentItemToSegmentMapper: SegmentItemToSegmentMapper,
                            private val tripAddressToAddressMapper: TripAddressToAddressMapper)
    : MvpPresenter<TrackingTripView>() {

    /**
     * These are set only by init, so calling any other method first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tripId: String
    lateinit var profile: Profile
    lateinit var city: City

    fun init(tripId: String){
        this.tripId = tripId

        profile = profileRepository.getProfile()
        // The `!!` throws if the tenant repository has no city for the profile's cityId.
        city = tenantRepository.getCity(profile.cityId)!!
    }

    fun requestTripInfo(){
        // onPreExecute is empty here, so unlike rejectTripRequest no Loading state is shown while
        // the trip loads.
        tripRepository.tripInfoRequest(tripId, profile, object : RequestCallbackListener{
            override fun onPreExecute(disposable: Disposable) {

            }

            override fun onSuccess(result: TripInfoResult) {
                // Without clientInfo nothing about the trip is shown, and the view only gets
                // Success(1).
                if(result.clientInfo != null) {
                    val trip = tripInfoMapper.responseToCached(result)

                    val tariff: SegmentTariffItem? = result.clientInfo!!.tariff
                    // The name stays empty when there is no tariff or the tariff has no name.
                    var tariffName = ""
                    if(tariff != null){
                        tariffName = tariff.name ?: ""
                    }
                    // These two ids from the client's segment pick the start and end addresses
                    // given to every segment below.
                    val startPoint = result.clientInfo!!.segment.startPoint.pointId
                    val endPoint = result.clientInfo!!.segment.endPoint.pointId

                    val segmentList = ArrayList<Segment>()
                    for (segment in segmentItemToSegmentMapper.responseToCachedList(result.segments)) {
                        // Slot 0 holds the start point, slot 1 the end point
                        val addressList = ArrayList<TripPoint>(2)
                        // ArrayList(2) only sets capacity and starts at size 0. Adding two
                        // placeholders lets the index assignments below work instead of throwing
                        // IndexOutOfBoundsException.
                        for (i in 0 until 2) {
                            addressList.add(TripPoint())
                        }

                        // If points p1, p2 and p3 have start p1 and end p3, addressList becomes
                        // [p1, p3]. An id with no match leaves its placeholder and the segment's
                        // start or end unchanged. If an id appears twice, the last match wins.
                        for (tripPoint in trip.pointList) {
                            if (tripPoint.pointId == startPoint) {
                                segment.start = tripPoint.pointId
                                addressList[0] = tripPoint
                            }
                            if (tripPoint.pointId == endPoint) {
                                segment.end = tripPoint.pointId
                                addressList[1] = tripPoint
                            }
                        }
                        segment.addressList = addressList
                        segment.segmentId = segment.segmentId
                        segment.segmentCost = segment.segmentCost
                        // Each segment is tied to the trip id from the mapped trip, not from the
                        // tripId field.
                        segment.tripId = trip.tripId
                        segmentList.add(segment)
                    }

                    // The data is sent before Success, so the view has its content when it
                    // switches state.
                    viewState.showTripInfo(trip, result.clientInfo, tariffName, result.clientInfo!!.options)
                    viewState.showAddressList(trip.pointList, tripAddressToAddressMapper.responseToCachedList(trip.pointList), startPoint, endPoint)
                    viewState.showWorker(result.worker)
                    viewState.showScreenState(ScreenState.Success())
                } else {
                    viewState.showScreenState(ScreenState.Success(1))
                }
            }

            override fun onError(throwable: Throwable) {
                // ErrorUtils maps the throwable to a string resource, which is resolved here into
                // the warning text.
                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }

            override fun onPostExecute() {

            }

        })
    }

    /**
     * Copies the contacts of the city found in init into a new list, which is empty if the city
     * has none.
     */
    fun getCityContact(): List<CityContact>{
        val cityContactList = mutableListOf<CityContact>()

        for(cityContact in tenantRepository.getCityContacts(city.cityId)){
            cityContactList.add(cityContact)
        }

        return cityContactList
    }

    /**
     * The trip id comes from the parameter, not the field, so the trip rejected need not be the
     * one loaded.
     */
    fun rejectTripRequest(tripId: String){
        tripRepository.rejectTripRequest(profile, tripId, object : RequestCallbackListener{
            override fun onPreExecute(disposable: Disposable) {
                // Loading is shown as soon as the request starts.
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onSuccess(result: RejectTripResult) {
                // Success uses the same Success(1) state as the missing-clientInfo case in
                // requestTripInfo.
                viewState.showScreenState(ScreenState.Success(1))
            }

            override fun onError(throwable: Throwable) {
                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }

            override fun onPostExecute() {

            }

        })
    }
}
