/*
 * Lets the user search trips by start point, end point and day. The presenter is made through Koin
 * and kept by Moxy, and it holds the day's bounds in start and end along with the typed points.
 * The date picker and the search button write these values, and the button then calls
 * fetchTripList; onResume asks the server for the full list of the current trip type. A tapped
 * trip goes to requestTripInfo, and the presenter answers through showTrip, which opens either
 * tracking or the booking info screen.
 */
package com.veltalix.demorestaurant.ui.trips.search

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.trips.TripsActivity
import com.veltalix.demorestaurant.ui.trips.info.TripInfoActivity
import com.veltalix.demorestaurant.ui.trips.list.TripListAdapter
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.setVisibility
import kotlinx.android.synthetic.main.fragment_trip_search.*
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The search page of TripsActivity: trips from one point to another on a chosen day. The trips
 * are loaded from the server on resume and filtered locally by the presenter; a tapped trip opens
 * its booking screen, or its tracking when the user has already booked it.
 */
class SearchTripFragment : MvpAppCompatFragment(), SearchTripView {

    val presenter: SearchTripPresenter by moxyPresenter { getKoin().get<SearchTripPresenter>() }

    private var profile: Profile? = null
    private lateinit var adapter: TripListAdapter
    /**
     * The day shown in the date picker and changed by it. setDay reads it through a clone, so this
     * calendar itself is left unchanged.
     */
    private val day: Calendar = Calendar.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_trip_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = TripListAdapter(requireContext(), emptyList(), true, object : TripListAdapter.TripListListener {
            override fun onTripSelected(trip: Trip) {
                presenter.requestTripInfo(requireContext(), trip.tripId)
            }
        })
        rv_trips.adapter = adapter

        // The search covers the whole chosen day, today until the user picks another.
        if (presenter.start == 0L) setDay(day)
        showDay()
        tv_date.setOnClickListener {
            // The picker's month is zero-based like Calendar's, so the values go straight into
            // day.
            DatePickerDialog(requireContext(), { _, year, month, dayOfMonth ->
                day.set(year, month, dayOfMonth)
                setDay(day)
                showDay()
            }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show()
        }

        btn_search.setOnClickListener {
            // Stored in the presenter trimmed, so spaces typed around a point do not change the
            // search.
            presenter.startPoint = et_start.text.toString().trim()
            presenter.endPoint = et_end.text.toString().trim()
            presenter.fetchTripList(presenter.startPoint, presenter.endPoint, presenter.start, presenter.end)
        }
    }

    override fun onResume() {
        super.onResume()
        // Type "2" lists cargo trips, "1" passenger trips, as on the own trips page.
        presenter.tripListRequest(requireContext(), if ((requireActivity() as TripsActivity).isCargoTrips) "2" else "1")
    }

    /**
     * Turns a day into an inclusive millisecond range. The chosen day at 00:00:00.000 local time
     * becomes start. One calendar day later, minus 1 ms, becomes end, which is 23:59:59.999 of the
     * same day. Adding a calendar day rather than 86 400 000 ms keeps end correct on days made
     * longer or shorter by a clock change.
     */
    private fun setDay(calendar: Calendar) {
        val from = calendar.clone() as Calendar
        from.set(Calendar.HOUR_OF_DAY, 0)
        from.set(Calendar.MINUTE, 0)
        from.set(Calendar.SECOND, 0)
        from.set(Calendar.MILLISECOND, 0)
        presenter.start = from.timeInMillis
        from.add(Calendar.DAY_OF_MONTH, 1)
        presenter.end = from.timeInMillis - 1
    }

    private fun showDay() {
        // The label always shows presenter.start, day first: two-digit day and month, then the
        // four-digit year.
        tv_date.text = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(presenter.start)
    }

    override fun initVars(profile: Profile, cityName: String) {
        this.profile = profile
        // A known city name replaces the start field's hint; an empty name keeps the generic hint.
        et_start.hint = if (cityName.isEmpty()) getString(R.string.trip_search_from) else cityName
    }

    override fun showTripList(tripList: MutableList<Trip>) {
        adapter.setItems(tripList)
        // The empty-list label's visibility follows whether the list has no trips.
        tv_empty.setVisibility(tripList.isEmpty())
    }

    override fun showTrip(tripId: String, tripNumber: String, title: String, isReserved: Boolean) {
        val isCargo = (requireActivity() as TripsActivity).isCargoTrips
        // A trip the user has booked opens TrackingActivity with type "TRIP",
        // arg_allow_back_action true and arg_is_back_to_main false. An unbooked trip opens
        // TripInfoActivity with the trips screen's cargo flag.
        if (isReserved) {
            startActivity(
                Intent(requireActivity(), TrackingActivity::class.java)
                    .putExtra("id", tripId)
                    .putExtra("number", tripNumber)
                    .putExtra("title", title)
                    .putExtra("type", "TRIP")
                    .putExtra("arg_allow_back_action", true)
                    .putExtra("arg_is_back_to_main", false)
            )
        } else {
            startActivity(
                Intent(requireActivity(), TripInfoActivity::class.java)
                    .putExtra("id", tripId)
                    .putExtra("is_cargo", isCargo)
            )
        }
    }

    override fun showScreenState(screenState: ScreenState) {
        when (screenState) {
            is ScreenState.Loading ->
                UiUtils.changeFullscreenDialogState(dialogView = fullscreen_dialog, state = "LOADING")
            is ScreenState.Warning ->
                UiUtils.changeFullscreenDialogState(dialogView = fullscreen_dialog, state = "WARNING", stateInfo = screenState.info)
            is ScreenState.Error -> {
                // An error hides the overlay and shows its message in a snackbar instead of on the
                // overlay.
                UiUtils.changeFullscreenDialogState(dialogView = fullscreen_dialog, state = "HIDDEN")
                UiUtils.showSnackBar(screenState.errorMessage, requireActivity())
            }
            else -> UiUtils.changeFullscreenDialogState(dialogView = fullscreen_dialog, state = "HIDDEN")
        }
    }
}
