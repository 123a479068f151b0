/*
 * Loads the stored profile and shows it when the first view attaches, then on each request fetches
 * the user's own trips for that profile and a type. The response is mapped to Trip objects and
 * split by status into current and finished lists, and the view state receives loading, success,
 * warning or error states. ownTripListRequest reads the lateinit profile, so onFirstViewAttach
 * must run first or the read throws UninitializedPropertyAccessException.
 */
package com.veltalix.demorestaurant.ui.trips.own_trips

import android.content.Context

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.trip.TripInfoItem
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.trip.TripRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripItemToTripMapper
import com.veltalix.demorestaurant.util.ErrorUtils

import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

class OwnTripListPresenter(
    private val tripMapper: TripItemToTripMapper,
    private val tripRepository: TripRepository,
    private val profileRepository: ProfileRepository
) : MvpPresenter<OwnTripListView>() {

    /**
     * Set once in onFirstViewAttach and reused for every ownTripListRequest call.
     */
    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        viewState.showProfile(profile)
    }

    fun ownTripListRequest(context: Context, type: String) {
        // The context is captured only to resolve string resources inside the callbacks.
        tripRepository.ownTripListRequest(profile, type, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                // Loading is shown as soon as the request starts; the disposable is not kept.
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onPostExecute() {}

            // An empty list passes the all check and maps to no trips; any element that is not a
            // TripInfoItem makes the null hit !! and throw a NullPointerException here.
            override fun onSuccess(list: List<Any>) {
                // The list must hold only TripInfoItem entries, otherwise it is treated as missing
                val ownTripList: List<Trip> = tripMapper.responseToCachedList((if (list.all { it is TripInfoItem }) list as List<TripInfoItem> else null)!!)
                val currentTripList: MutableList<Trip> = mutableListOf()
                val finishedTripList: MutableList<Trip> = mutableListOf()

                for (trip in ownTripList) {
                    // Statuses other than these four are dropped. For example, statuses "1", "37"
                    // and "5" give current [1], finished [37], and 5 appears in neither list.
                    when (trip.statusId) {
                        "1", "36" -> { currentTripList.add(trip) }
                        "37", "120" -> { finishedTripList.add(trip) }
                    }
                }

                // The warning also appears when trips arrived but none had a listed status.
                if (currentTripList.isEmpty() && finishedTripList.isEmpty())
                    viewState.showScreenState(ScreenState.Warning(context.getString(R.string.empty_list)))
                else {
                    // The lists are sent before the Success state, so the view has data when it
                    // switches to content.
                    viewState.showTripList(currentTripList, finishedTripList)
                    viewState.showScreenState(ScreenState.Success())
                }
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                // ErrorUtils maps the throwable to a string resource id, which is resolved with
                // the captured context.
                viewState.showScreenState(ScreenState.Error(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }
        })
    }
}
