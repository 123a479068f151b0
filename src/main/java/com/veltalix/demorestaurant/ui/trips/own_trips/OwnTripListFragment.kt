package com.veltalix.demorestaurant.ui.trips.own_trips

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.trips.TripsActivity
import com.veltalix.demorestaurant.ui.trips.list.TripListAdapter
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.setVisibility
import com.veltalix.demorestaurant.util.ui.show
import kotlinx.android.synthetic.main.fragment_trip_own_list.*
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin
import timber.log.Timber

/**
 * Shows the user's own trips as two lists, active and finished, each in its own RecyclerView with
 * its own adapter and divider decoration. The presenter loads data on every resume and on
 * swipe-to-refresh, then pushes it back through showTripList and showScreenState. Tapping a trip
 * in either list opens the tracking screen for that trip.
 */
class OwnTripListFragment : MvpAppCompatFragment(), OwnTripListView {
    /**
     * Kept in the fragment so the item decorations can read the current list sizes; replaced on
     * every showTripList call.
     */
    var tripActiveList: List<Trip> = emptyList()
    var tripFinishedList: List<Trip> = emptyList()
    private var profile: Profile? = null

    /**
     * Both adapters are assigned in onViewCreated; any use of them before that throws.
     */
    lateinit var adapterCurrent: TripListAdapter
    lateinit var adapterFinished: TripListAdapter

    /**
     * The presenter instance comes from Koin, while moxyPresenter ties its lifetime to this
     * fragment.
     */
    val presenter: OwnTripListPresenter by moxyPresenter { getKoin().get<OwnTripListPresenter>() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_trip_own_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Built with the list held at view creation, which is empty on first creation; rows arrive
        // later through setItems in showTripList.
        adapterCurrent = TripListAdapter(requireContext(), tripActiveList, false, object :
            TripListAdapter.TripListListener {
            override fun onTripSelected(trip: Trip) {
                // Opens tracking for the tapped trip, passing its id and number, a title string
                // and the "TRIP" type, with back navigation allowed and no return to the main
                // screen.
                startActivity(
                    Intent(requireActivity(), TrackingActivity::class.java)
                        .addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        )
                        .putExtra("id", trip.tripId)
                        .putExtra("number", trip.tripNumber)
                        .putExtra("title", getString(R.string.trip_title))
                        .putExtra(
                            "type",
                            "TRIP"
                        )
                        .putExtra("arg_allow_back_action", true)
                        .putExtra("arg_is_back_to_main", false)
                )
                // Called right after startActivity so the slide-up animation applies to this
                // transition.
                requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }

        })
        rv_current.adapter = adapterCurrent
        rv_current.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Every real adapter position from 0 to size - 1 passes this check, so each row
                // gets divider_small bottom spacing. With 3 trips, positions 0, 1 and 2 are all at
                // most 3.
                if (parent.getChildAdapterPosition(view) <= tripActiveList.size)
                    outRect.bottom = resources.getDimensionPixelSize(R.dimen.divider_small)
                else
                    outRect.bottom = 0
            }

            // Draws the divider drawable under every visible child except the last, inset by
            // space_small_l from both padded edges. With 4 visible rows, i runs from 0 to 2,
            // giving 3 dividers; with 0 or 1 row the range is empty and nothing is drawn.
            override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                ContextCompat.getDrawable(parent.context, R.drawable.divider)?.let { drawable ->
                    val dividerLeft = parent.paddingLeft + resources.getDimensionPixelSize(R.dimen.space_small_l)
                    val dividerRight = parent.width - parent.paddingRight - resources.getDimensionPixelSize(R.dimen.space_small_l)
                    for (i in 0 until parent.childCount - 1) {
                        val dividerTop = parent.getChildAt(i).bottom
                        // The drawn height comes from the drawable's intrinsic height, not from
                        // the divider_small offset reserved in getItemOffsets.
                        val dividerBottom = dividerTop + drawable.intrinsicHeight
                        drawable.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom)
                        drawable.draw(canvas)
                    }
                }
            }
        })

        // Same setup as the active list, with the same tap handling, but fed with the finished
        // trips.
        adapterFinished = TripListAdapter(requireContext(), tripFinishedList, false, object :
            TripListAdapter.TripListListener {
            override fun onTripSelected(trip: Trip) {
                startActivity(
                    Intent(requireActivity(), TrackingActivity::class.java)
                        .addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        )
                        .putExtra("id", trip.tripId)
                        .putExtra("number", trip.tripNumber)
                        .putExtra("title", getString(R.string.trip_title))
                        .putExtra(
                            "type",
                            "TRIP"
                        )
                        .putExtra("arg_allow_back_action", true)
                        .putExtra("arg_is_back_to_main", false)
                )
                requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }

        })
        rv_finished.adapter = adapterFinished
        rv_finished.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Uses the finished list size, so the spacing rule matches its own list rather
                // than the active one.
                if (parent.getChildAdapterPosition(view) <= tripFinishedList.size)
                    outRect.bottom = resources.getDimensionPixelSize(R.dimen.divider_small)
                else
                    outRect.bottom = 0
            }

            override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                ContextCompat.getDrawable(parent.context, R.drawable.divider)?.let { drawable ->
                    val dividerLeft = parent.paddingLeft + resources.getDimensionPixelSize(R.dimen.space_small_l)
                    val dividerRight = parent.width - parent.paddingRight - resources.getDimensionPixelSize(R.dimen.space_small_l)
                    for (i in 0 until parent.childCount - 1) {
                        val dividerTop = parent.getChildAt(i).bottom
                        val dividerBottom = dividerTop + drawable.intrinsicHeight
                        drawable.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom)
                        drawable.draw(canvas)
                    }
                }
            }
        })

        // Pull-to-refresh sends the same request as onResume: "2" when the host TripsActivity has
        // isCargoTrips set, otherwise "1". The cast assumes the host activity is a TripsActivity.
        swipe.setOnRefreshListener {
            presenter.ownTripListRequest(requireActivity(),
                (requireActivity() as TripsActivity).run {
                    if (isCargoTrips) "2" else "1"
                })
        }
    }

    /**
     * Reloads every time the fragment resumes, including on return from the tracking screen, so
     * the lists reflect the latest data.
     */
    override fun onResume() {
        super.onResume()
        presenter.ownTripListRequest(requireActivity(),
            (requireActivity() as TripsActivity).run {
                if (isCargoTrips) "2" else "1"
            })
    }

    override fun showProfile(profile: Profile) {
        // Only stored here; nothing else shown in this class reads it.
        this.profile = profile
    }

    /**
     * The fields are updated before setItems so the decorations measure against the new sizes.
     */
    override fun showTripList(tripCurrentList: List<Trip>, tripFinishedList: List<Trip>) {
        this.tripActiveList = tripCurrentList
        this.tripFinishedList = tripFinishedList

        adapterCurrent.setItems(tripActiveList)
        adapterFinished.setItems(tripFinishedList)

        // Each section is hidden when its list is empty; the divider above the finished section
        // follows the finished list only.
        layout_current.setVisibility(tripCurrentList.isNotEmpty())
        divider_finished.setVisibility(tripFinishedList.isNotEmpty())
        layout_finished.setVisibility(tripFinishedList.isNotEmpty())
    }

    override fun showScreenState(screenState: ScreenState) {
        Timber.d("showState $screenState")
        // Reset for every state so a swipe refresh always stops its spinner, whatever the outcome.
        swipe.isRefreshing = false
        when (screenState) {
            is ScreenState.Loading -> {
                UiUtils.hideKeyboard(requireActivity())
                content.hide()
                UiUtils.changeFullscreenDialogState(
                    dialogView = fullscreen_dialog,
                    state = "LOADING"
                )
            }
            is ScreenState.Warning -> {
                // Warning changes only the dialog, passing the state's info; content visibility is
                // left as it was.
                UiUtils.changeFullscreenDialogState(
                    dialogView = fullscreen_dialog, state = "WARNING", stateInfo = screenState.info
                )
            }
            is ScreenState.Error -> {
                // Error hides the dialog and reports through a snackbar, but does not show content
                // again. After a Loading state the lists stay hidden.
                UiUtils.changeFullscreenDialogState(
                    dialogView = fullscreen_dialog, state = "HIDDEN"
                )
                UiUtils.showSnackBar(screenState.errorMessage, requireActivity())
            }
            else -> {
                // Any other state hides the dialog and shows the content again.
                UiUtils.changeFullscreenDialogState(
                    dialogView = fullscreen_dialog, state = "HIDDEN"
                )
                content.show()
            }
        }
    }
}
