/*
 * Binds trips to RecyclerView rows, each showing the car, the departure date, a route built from
 * the trip's points and either a seat count or an arrow. The startFilter and departureTime fields
 * narrow which points appear in the route and are read on each bind, so changes show only after
 * rows rebind, for example after setItems. A tap on a row passes that row's trip to the listener
 * given to the secondary constructor.
 */
package com.veltalix.demorestaurant.ui.trips.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.util.DateUtils
import com.veltalix.demorestaurant.util.ui.DebouncingOnClickListener
import com.veltalix.demorestaurant.util.ui.show

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import timber.log.Timber

class TripListAdapter() : RecyclerView.Adapter<TripListAdapter.ViewHolder>() {
    private var tripList = listOf<Trip>()
    private var listener: TripListListener? = null
    /**
     * Text matched case-insensitively against each point's street or city after trimming; an empty
     * filter matches every point, since any string contains the empty one.
     */
    var startFilter: String = ""
    /**
     * Compared directly against each point's raw departureTime in the route filter, so it must be
     * in the same unit as the points' times.
     */
    var departureTime: Long = 0
    private var withShowSeats = false

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface TripListListener {
        fun onTripSelected(trip: Trip)
    }

    constructor(
        @Suppress("UNUSED_PARAMETER") context: Context,
        tripList: List<Trip>,
        withShowSeats: Boolean,
        listener: TripListListener
    ) : this() {
        this.tripList = tripList
        this.listener = listener
        this.withShowSeats = withShowSeats
    }

    fun setItems(tripList: List<Trip>) {
        this.tripList = tripList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_trip_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val trip = tripList[position]

        val context = holder.itemView.context

        if (trip.carName.isNotEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tv_car).show()
            holder.itemView.findViewById<TextView>(R.id.tv_car).text = trip.carName
        } else {
            // INVISIBLE keeps the car view's space so the row layout does not shift; the other
            // branch calls show because a recycled holder may still be INVISIBLE from an earlier
            // trip.
            holder.itemView.findViewById<TextView>(R.id.tv_car).visibility = View.INVISIBLE
        }

        // Trip times are multiplied by 1000 to give milliseconds for Date, e.g. 1_700_000_000
        // becomes 1_700_000_000_000; this local shadows the field, which is why the filter below
        // uses this.departureTime.
        val departureTime = trip.departureTime * 1000L

        if (DateUtils.isToday(departureTime)) {
            val format = SimpleDateFormat("HH:mm", Locale.getDefault())
            holder.itemView.findViewById<TextView>(R.id.tv_date).text = "${context.getString(R.string.today)}, ${format.format(Date(departureTime))}"
        } else {
            val format = SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault())
            holder.itemView.findViewById<TextView>(R.id.tv_date).text = format.format(Date(departureTime))
        }

        // Route shows points matching the start filter that depart after the selected time, plus points without a time
        var addressRoute = ""
        // Set after the first kept point, so the dash goes only between points: two kept points
        // give "CityA, StreetA — CityB, StreetB".
        var needHyphen = false
        trip.pointList.forEach {
            val correctPointStreet = it.street.contains(startFilter.trim(), true) || it.city.contains(startFilter.trim(), true)
            // A point with departureTime 0 is kept even when it fails the text filter; rejected
            // points are only logged, never shown.
            if ((it.departureTime > this.departureTime && correctPointStreet) || it.departureTime == 0L) {
                addressRoute = "$addressRoute${if (needHyphen) " — " else ""}${it.city}, ${it.street}"
                needHyphen = true
            } else {
                Timber.w("'${it.street}' departure time is wrong!")
            }
        }
        holder.itemView.findViewById<TextView>(R.id.tv_route).text = addressRoute

        if (withShowSeats) {
            // Seats read occupied over total, e.g. 2 of 4 taken gives "2/4", formatted into
            // R.string.trip_seats.
            holder.itemView.findViewById<TextView>(R.id.tv_seats).text =
                context.getString(R.string.trip_seats, "${trip.occupiedSeats}/${trip.seatsCount}")
            holder.itemView.findViewById<TextView>(R.id.tv_seats).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        } else {
            // Both branches set the text and the end drawable, so a recycled row never keeps the
            // other mode's seat text or arrow.
            holder.itemView.findViewById<TextView>(R.id.tv_seats).text = ""
            val left = ResourcesCompat.getDrawable(context.resources, R.drawable.arrow_right, context.theme)
            holder.itemView.findViewById<TextView>(R.id.tv_seats)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, left, null)
        }

        // A new listener is set on every bind so it captures the trip now bound to this holder;
        // with no listener given, a tap does nothing.
        holder.itemView.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                listener?.onTripSelected(trip)
            }
        })
    }

    override fun getItemCount(): Int {
        return tripList.size
    }
}
