/*
 * Lets the user pick one trip segment from a list and hands the chosen index to an
 * OnTripRouteSelectedListener when the save card is tapped. setupDialog inflates the layout and
 * wires the back key and the save card. The list is built only when the presenter delivers the
 * profile through showProfile. Row taps change index and redraw the adapter, so the selection
 * lives in the dialog, not in the presenter. Back dismisses without notifying the listener.
 */
package com.veltalix.demorestaurant.ui.dialog.trip_route_selection

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Segment
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.dialog.trip_route_selection.list.TripSegmentAdapter
import com.veltalix.demorestaurant.ui.view.recyclerview.DividerItemDecorator
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class TripRouteSelectionDialog() : BottomSheetStyledMvpDialog(), TripRouteSelectionView {

    val presenter by moxyPresenter { getKoin().get<TripRouteSelectionPresenter>() }

    lateinit var profile: Profile
    lateinit var root: View
    /**
     * The current selection: it starts at the constructor's value and is overwritten on every row
     * tap.
     */
    var index = 0
    lateinit var segmentList: List<Segment>
    lateinit var adapter: TripSegmentAdapter
    lateinit var listener: OnTripRouteSelectedListener

    /**
     * The only way to supply index, segmentList and listener; the others are lateinit and would
     * throw if unset. The instance is retained, so they outlive a rotation (not process death).
     */
    constructor(index: Int, segmentList: List<Segment>, listener: OnTripRouteSelectedListener) : this() {
        this.index = index
        this.listener = listener
        this.segmentList = segmentList
        retainInstance = true
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(context, R.layout.dialog_trip_route_selection, null)

        dialog.setContentView(root)
        // Close the dialog when the back key is released
        dialog.setOnKeyListener { _, keyCode, event ->
            when (keyCode) {
                // Acts only on key release; returning true consumes the event so the default back
                // handling does not also run.
                KeyEvent.KEYCODE_BACK -> if (event.action == KeyEvent.ACTION_UP) {
                    dismiss()
                    true
                } else false
                else -> false
            }
        }

        root.findViewById<CardView>(R.id.btn_save).setOnClickListener {
            // Sends the last tapped index, or the starting index if no row was tapped.
            listener.onTripSelected(index)
            dismiss()
        }
    }

    override fun showProfile(profile: Profile) {
        this.profile = profile
        // The adapter needs the profile, so it is built here rather than in setupDialog; this
        // relies on root already being inflated.
        adapter = TripSegmentAdapter(requireActivity(), index, segmentList, profile, object : TripSegmentAdapter.SegmentSelectionListener {
            override fun onSegmentSelected(segmentIndex: Int) {
                index = segmentIndex
                // The adapter gets the new index and every row is rebound, so the old highlight is
                // cleared along with drawing the new one.
                adapter.setIndex(index)
                adapter.notifyDataSetChanged()
            }
        })
        root.findViewById<RecyclerView>(R.id.rv_trip_route).adapter = adapter
        root.findViewById<RecyclerView>(R.id.rv_trip_route).addItemDecoration(
                DividerItemDecorator(
                        requireActivity(), false, true,
                        resources.getDimensionPixelSize(R.dimen.toolbar_back_button_margin_start),
                        resources.getDimensionPixelSize(R.dimen.toolbar_back_button_margin_start),
                        false))
    }

    interface OnTripRouteSelectedListener {

        fun onTripSelected(index: Int)
    }
}
