/*
 * Shows one TimetableItem in a list row. bind copies its interval, enabled flag and selected flag
 * onto a CheckedTextView and wires a row click, and bindClickListener stores the listener that the
 * click reports to.
 */
package com.veltalix.demorestaurant.ui.boats.list

import android.view.View
import android.widget.CheckedTextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.boat.TimetableItem
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener

class TimetableViewHolder(itemView: View): BaseViewHolder<TimetableItem>(itemView) {
    private var listener: OnItemClickListener? = null

    override fun bind(data: IHasId) {
        // The cast throws ClassCastException when data is not a TimetableItem.
        data as TimetableItem

        itemView.findViewById<CheckedTextView>(R.id.tv_timetable).text = data.interval
        itemView.findViewById<CheckedTextView>(R.id.tv_timetable).isEnabled = data.isEnabled
        itemView.findViewById<CheckedTextView>(R.id.tv_timetable).isChecked = data.isSelected

        // The listener field is read when the click happens, so a listener set after bind still
        // gets it, and with no listener set the click does nothing.
        itemView.setOnClickListener { listener?.onItemClick(data) }
    }

    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
