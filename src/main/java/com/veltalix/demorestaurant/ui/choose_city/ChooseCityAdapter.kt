/*
 * Adapts a fixed list of City values to rows that show each city name. A tapped city is reported
 * to the OnChooseCityClick callback through a debouncing click listener.
 */
package com.veltalix.demorestaurant.ui.choose_city

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.util.ui.DebouncingOnClickListener

class ChooseCityAdapter(private val cityList: List<City>, val listener: OnChooseCityClick) :
    RecyclerView.Adapter<ChooseCityAdapter.ChooseCityViewHolder>() {

    override fun onBindViewHolder(viewHolder: ChooseCityViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.tv_city).text = cityList[position].cityName
        // Each bind sets a new listener, which replaces the one left from the row's previous use.
        viewHolder.itemView.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // The position is read at click time rather than captured at bind, so it reflects
                // where the holder sits when tapped.
                listener.onItemClick(cityList[viewHolder.bindingAdapterPosition])
            }
        })
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ChooseCityViewHolder {
        return ChooseCityViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_choose_city, viewGroup, false)
        )
    }

    override fun getItemCount(): Int = cityList.size

    inner class ChooseCityViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface OnChooseCityClick {
        fun onItemClick(city: City)
    }
}
