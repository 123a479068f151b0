/*
 * Lists tariff groups as checkable labels, each paired with a flag that sets its checked state,
 * and reports taps to an optional listener. The list is replaced wholesale through the constructor
 * or setItems. Both store the caller's list itself rather than a copy, and setItems then redraws
 * every row.
 */
package com.veltalix.demorestaurant.ui.main.taxi.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.tariff.TariffGroup

import kotlin.Pair

import kotlinx.android.synthetic.main.item_tariff_group.view.*

class TariffGroupAdapter : RecyclerView.Adapter<TariffGroupAdapter.ViewHolder> {

    // In each pair, the first value is the row's checked state and the second is the group shown.
    private var groupList = listOf<Pair<Boolean, TariffGroup>>()

    constructor()

    constructor(tariffList: List<Pair<Boolean, TariffGroup>>, listener: GroupSelectedListener){
        this.groupList = tariffList
        this.listener = listener
    }

    private var listener : GroupSelectedListener? = null

    fun setItems(tariffList: List<Pair<Boolean, TariffGroup>>){
        this.groupList = tariffList
        notifyDataSetChanged()
    }

    interface GroupSelectedListener{
        fun onGroupSelected(tariffGroup: TariffGroup, position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tariffGroup = groupList[position].second
        holder.itemView.tv_group_name.isChecked = groupList[position].first
        holder.itemView.tv_group_name.text = tariffGroup.name

        /**
         * A group whose id is "0" has its click listener removed, so tapping it does nothing.
         * Because the listener is set or cleared on every bind, a recycled row never keeps the
         * listener of an earlier group.
         */
        if (tariffGroup.groupId == "0")
            holder.itemView.setOnClickListener(null)
        else
            holder.itemView.setOnClickListener { listener?.onGroupSelected(tariffGroup, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_tariff_group, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return groupList.size
    }

}
