/*
 * Drives a trip details screen with Moxy. init must run first: it loads the profile, forces its
 * payment type to CASH or CARD, stores it in the profile field and requests trip info. Later
 * calls, requestAddClient and refreshProfile, work from that stored profile. Each repository call
 * reports back through RequestCallbackListener callbacks, which turn loading, errors and success
 * into ScreenState updates on the view. A successful trip info response is mapped into a trip and
 * a segment list, each segment is paired with its start and end points, and the results go to the
 * view step by step.
 */
package com.veltalix.demorestaurant.ui.trips.info

import android.content.Context

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Segment
import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.trip.SegmentsItem
import com.veltalix.demorestaurant.data.network.response.trip.TripClient
import com.veltalix.demorestaurant.data.network.response.trip.TripInfoResult
import com.veltalix.demorestaurant.data.network.response.trip.TripOptionsItem
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.trip.TripRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.trip.SegmentItemToSegmentMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripInfoToTripMapper
import com.veltalix.demorestaurant.util.ErrorUtils

import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

class TripInfoPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val tripRepository: TripRepository,
    private val segmentItemToSegmentMapper: SegmentItemToSegmentMapper,
    private val tripInfoMapper: TripInfoToTripMapper)
    : MvpPresenter<TripInfoView>() {

    /**
     * Set by init or refreshProfile. Reading it before either one has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile
    var isCargoTrips = false

    fun init(tripId: String, isCargo: Boolean) {
        this.isCargoTrips = isCargo
        // Если тип оплаты не CASH и не CARD, сбрасываем его на CASH
        val profile = profileRepository.getProfile()
        // Any value other than exactly "CASH" or "CARD" clears pan and company and saves CASH to
        // the repository before the trip request uses this profile.
        if (profile.paymentType != "CASH" && profile.paymentType != "CARD") {
            profile.pan = ""
            profile.company = ""
            profile.paymentType = "CASH"
            profileRepository.setProfilePayment(profile.id, profile.paymentType, profile.pan, profile.company)
        }
        // Must be assigned before requestTripInfo, because that method passes the profile field to
        // the repository.
        this.profile = profile
        requestTripInfo(tripId)
        // Runs right after the request is issued and does not wait for the response.
        viewState.showProfilePayment()
    }

    /**
     * Reloads the profile without the payment type check that init applies.
     */
    fun refreshProfile() {
        profile = profileRepository.getProfile()
        viewState.showProfilePayment()
    }

    fun requestAddClient(tripId: String, segmentId: String, tariffId: String, comment: String, seatsCount: String,
                         optionList: List<TripOptionsItem>) {
        // An empty clientId sends no request and shows the auth_required warning instead.
        if (profile.clientId.isNotEmpty()) {
            tripRepository.addClientTripRequest(tripId, segmentId, tariffId, comment, seatsCount, profile,
                optionList, listener = object : RequestCallbackListener {
                    override fun onPreExecute(disposable: Disposable) {
                        viewState.showScreenState(ScreenState.Loading)
                    }

                    override fun onError(throwable: Throwable) {
                        viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
                    }

                    override fun onSuccess(result: TripClient) {
                        // Passes 1, unlike the argument-less Success used after loading trip info,
                        // so the view gets a different success value here.
                        viewState.showScreenState(ScreenState.Success(1))
                    }

                    override fun onPostExecute() {
                    }
                })
        } else {
            viewState.showScreenState(ScreenState.Warning(context.getString(R.string.auth_required)))
        }
    }

    /**
     * Sums option costs as doubles, counting null or non-numeric costs as zero; for example,
     * "150", null, "abc" and "49.5" give 199.5.
     */
    fun getOptionsPrice(selectedOptionsList: List<TripOptionsItem>): Double{
        var optionsPrice = 0.0
        selectedOptionsList.forEach {
            val cost = it.cost
            optionsPrice += (cost?.toDoubleOrNull() ?: 0.0)
        }
        return optionsPrice
    }


    private fun requestTripInfo(tripId: String) {
        tripRepository.tripInfoRequest(tripId,
            profile, object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onError(throwable: Throwable) {
                    viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
                }

                override fun onSuccess(result: TripInfoResult) {
                    // Success is reported before the response is mapped.
                    viewState.showScreenState(ScreenState.Success())

                    val tripTmp = tripInfoMapper.responseToCached(result)
                    // The start and end point ids come from the first segment only.
                    val startPointId = (result.segments[0] as SegmentsItem).startPointId
                    val endPointId = (result.segments[0] as SegmentsItem).endPointId

                    val segmentsTmp = ArrayList<Segment>()
                    val _segments = segmentItemToSegmentMapper.responseToCachedList(result.segments)
                    _segments.forEach { _segment ->
                        val _addressList = MutableList(2) { TripPoint() }
                        // Every point is checked, so if several points share an id, the last match
                        // fills the slot.
                        tripTmp.pointList.forEach {
                            if (_segment.start == it.pointId) {
                                _segment.start = it.pointId
                                _addressList[0] = it
                            }
                            if (_segment.end == it.pointId) {
                                _segment.end = it.pointId
                                _addressList[1] = it
                            }
                        }
                        _segment.addressList = _addressList
                        _segment.segmentId = _segment.segmentId
                        _segment.segmentCost = _segment.segmentCost
                        _segment.tripId = tripTmp.tripId
                        segmentsTmp.add(_segment)
                    }
                    viewState.showTripInfo(tripTmp)
                    // Options are shown based on the trip's own type, not on isCargoTrips.
                    if (tripTmp.type == "TYPE_CARGO") {
                        viewState.showTripOptions(result.options)
                    }
                    viewState.showSegmentList(tripTmp, segmentsTmp, tripTmp.pointList, startPointId, endPointId)
                    viewState.showTripClient(result.clientInfo)
                    viewState.showWorker(result.worker, tripTmp.statusId)
                }

                override fun onPostExecute() {
                }
            })
    }

}
