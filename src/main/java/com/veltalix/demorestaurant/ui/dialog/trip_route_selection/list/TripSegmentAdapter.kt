/*
 * Lists trip segments as rows labelled from each segment's first two addresses, and puts a check
 * image on the row at index. Data comes in through the secondary constructor or setItems, which
 * replaces the list and redraws every row. A tap only reports the row's position to the
 * SegmentSelectionListener, so the caller moves the mark through setIndex and a refresh.
 */
package com.veltalix.demorestaurant.ui.dialog.trip_route_selection.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Segment
import com.veltalix.demorestaurant.util.business.BusinessUtils

class TripSegmentAdapter() : RecyclerView.Adapter<TripSegmentAdapter.ViewHolder>() {

    /**
     * Set only by the secondary constructor. onBindViewHolder reads it, so that constructor has to
     * be used before any rows are bound.
     */
    private lateinit var context: Context

    private var segmentList = emptyList<Segment>()

    /**
     * Position of the marked row; a value outside 0 until the list size marks no row.
     */
    private var index = 0

    private var profile: Profile? = null

    private var listener: SegmentSelectionListener? = null

    constructor(context: Context, index: Int, segmentList: List<Segment>, profile: Profile, listener: SegmentSelectionListener) : this() {
        this.context = context
        this.index = index
        this.segmentList = segmentList
        this.profile = profile
        this.listener = listener
    }

    /**
     * Only stores the value. Rows on screen keep their old mark until they are bound again, for
     * example after setItems.
     */
    fun setIndex(index: Int) {
        this.index = index
    }

    fun setItems(segmentList: List<Segment>, profile: Profile) {
        this.profile = profile
        this.segmentList = segmentList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val segment = segmentList[position]

        val labelView = holder.itemView.findViewById<TextView>(R.id.tv_label)

        /**
         * Each segment needs at least two entries in addressList, and only the first two are
         * shown.
         */
        labelView.text = context.getString(R.string.trip_address_selector_segmentable,
                BusinessUtils.parseAddress(context, segment.addressList[0]),
                BusinessUtils.parseAddress(context, segment.addressList[1]))

        holder.itemView.findViewById<ImageView>(R.id.iv_selected).visibility =
                if (position == index) View.VISIBLE else View.INVISIBLE


        /**
         * Reports the position captured when this row was bound.
         */
        holder.itemView.setOnClickListener { listener?.onSegmentSelected(position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_segment, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return segmentList.size
    }

    interface SegmentSelectionListener {
        fun onSegmentSelected(segmentIndex: Int)
    }
}
