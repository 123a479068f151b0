/*
 * Shows side navigation entries, each with a title and an optional subtitle, and passes taps to
 * the listener given at construction. Items enter only through setNavItemsData, which replaces the
 * whole list and redraws every row. onBindViewHolder then hands each item to its holder, which
 * fills the row and sets up the click.
 */
package com.veltalix.demorestaurant.ui.main.taxi.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.view.SideNavItem

class NavigationAdapter(val listener: OnClickListener): RecyclerView.Adapter<NavigationAdapter.Holder>() {

    private val menuItemsList = arrayListOf<SideNavItem>()

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen until this is called again.
     */
    fun setNavItemsData(list: List<SideNavItem>) {
        menuItemsList.clear()
        menuItemsList.addAll(list)
        notifyDataSetChanged()
    }

    interface OnClickListener {
        fun onClick(item: SideNavItem)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): Holder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_navigation, viewGroup, false)
        return Holder(itemView)
    }

    override fun getItemCount(): Int {
        return menuItemsList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.setData(menuItemsList[position])
    }

    inner class Holder(inflate: View) : RecyclerView.ViewHolder(inflate) {
        /**
         * Runs on every bind, so a recycled row always gets the click target, title and subtitle
         * of its new item. An empty subtitle is set to GONE, so it takes up no space.
         */
        fun setData(sideNavItem: SideNavItem) {
            itemView.findViewById<LinearLayout>(R.id.nav_item).setOnClickListener {
                listener.onClick(sideNavItem)
            }

            itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = sideNavItem.title
            if (sideNavItem.subTitle.isNotEmpty()){
                itemView.findViewById<AppCompatTextView>(R.id.tv_subtitle).text = sideNavItem.subTitle
                itemView.findViewById<AppCompatTextView>(R.id.tv_subtitle).visibility = View.VISIBLE
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_subtitle).visibility = View.GONE
            }
        }

    }
}
