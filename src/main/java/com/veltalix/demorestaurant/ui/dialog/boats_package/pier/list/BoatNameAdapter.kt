/*
 * Shows a list of boats as RecyclerView rows of styled CheckedTextViews built in code. Each row
 * displays a boat's name and passes a tap on that row to a DockBoatsListener, with the boat. The
 * list is copied when the adapter is constructed and again on setItems, which redraws every row.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.pier.list

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.boat.Boat
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDp
import com.veltalix.demorestaurant.util.ui.getDrawableCompat

class BoatNameAdapter(

) : RecyclerView.Adapter<BoatNameAdapter.ViewHolder>() {

    /**
     * The list is swapped for a fresh copy and never changed in place, so later changes to the
     * caller's list don't show until setItems runs again.
     */
    private var boatList: List<Boat> = ArrayList()
    private var listener: DockBoatsListener? = null

    /**
     * Holds only the most recently created row, because each onCreateViewHolder call overwrites
     * it; it does not track any particular bound row.
     */
    private var root: CheckedTextView? = null



    constructor(
        boatList: List<Boat>,
        listener: DockBoatsListener
    ) : this() {
        this.boatList = boatList.toMutableList()
        this.listener = listener
    }

    fun setItems(boatList: List<Boat>) {
        this.boatList = boatList.toMutableList()
        notifyDataSetChanged()
    }

    fun getItems(): List<Boat> = boatList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        root = CheckedTextView(parent.context)

        root?.background = parent.context?.let { getDrawableCompat(it, R.drawable.bg_timetable_checkable) }
        root?.setTextColor(parent.context?.let { it.getColorFromAttr(R.attr.content_text) } ?: R.color.textColorBlack)
        root?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        root?.setPadding(getDp(4), 0, getDp(4), 0)

        return ViewHolder(root ?: View(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = boatList[position]
        (holder.itemView as CheckedTextView).text = item.name
        // The listener is set on every bind, so a recycled row reports the boat now at its
        // position; with no listener, a tap does nothing.
        holder.itemView.setOnClickListener { listener?.onBoatClicked(item) }
    }

    override fun getItemCount(): Int {
        return boatList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface DockBoatsListener {
        fun onBoatClicked(boat: Boat)
    }
}
