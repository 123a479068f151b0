/*
 * Binds a list of providers, each paired with an address, into rows that show the name, logo,
 * description and opening hours, and passes row taps to a listener. The secondary constructor
 * fills in the list and the listener and reads the open-hours text colour from the theme. setItems
 * later swaps the whole list and redraws every row. onBindViewHolder reads one pair by position,
 * loads the logo with Glide or shows a fixed placeholder, and builds the hours text from the
 * address period through getWorkingHours.
 */
package com.veltalix.demorestaurant.ui.shop.providers.list

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.ui.getColorFromAttr

import kotlinx.android.synthetic.main.item_shop_provider.view.*

import kotlin.Pair

class ProviderAdapter() : RecyclerView.Adapter<ProviderAdapter.ViewHolder>() {

    private var profile: Profile? = null
    private var providerList: List<Pair<Provider, ProviderAddress>> = emptyList()
    private var listener: ProviderListener? = null
    /**
     * Theme colour for the open-hours text; it stays 0 when the adapter is built with the
     * no-argument constructor, because only the secondary constructor sets it.
     */
    private var strokeColor: Int = 0

    constructor(
        context: Context,
        providerList: List<Pair<Provider, ProviderAddress>>,
        listener: ProviderListener
    ) : this() {
        this.providerList = providerList
        this.listener = listener
        strokeColor = context.getColorFromAttr(R.attr.content_stroke)
    }

    /**
     * Replaces the list as a whole and calls notifyDataSetChanged, so every visible row is rebound
     * with no per-item change; the profile is stored alongside the list.
     */
    fun setItems(providerList: List<Pair<Provider, ProviderAddress>>, profile: Profile) {
        this.profile = profile
        this.providerList = providerList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_shop_provider, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val provider = providerList[position].first
        val context = holder.itemView.context
        // The cast to a nullable type lets the null check below handle a pair that carries no
        // address, which then shows empty hours text.
        val address =  providerList[position].second as ProviderAddress?
        holder.itemView.tv_name.text = provider.name

        // A new spinner is built on every bind and is shown only while a logo loads.
        val circularProgressDrawable = CircularProgressDrawable(holder.itemView.context)
        circularProgressDrawable.setColorSchemeColors(context.getColorFromAttr(R.attr.accent_bg))
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()

        if (provider.logo.isNotEmpty()) {
            GlideApp.with(holder.itemView.context)
                .load(Uri.parse(provider.logo))
                .placeholder(circularProgressDrawable)
                .error(R.drawable.plholder_tariff)
                .into(holder.itemView.iv_photo)
        } else {
            // Clearing first cancels any Glide load still pending for this recycled view, so an
            // earlier provider's logo cannot land on this row after the placeholder is set.
            GlideApp.with(holder.itemView.context).clear(holder.itemView.iv_photo)
            holder.itemView.iv_photo.setImageResource(R.drawable.plholder_tariff)
        }

        holder.itemView.tv_description.text = provider.description
        if (address != null) {
            // An open provider shows its closing time, so for the period "09:00-22:00" the text is
            // the working-start string followed by "22:00". A closed provider shows its opening
            // time "09:00" in red.
            if (address.isWorkingNow) {
                holder.itemView.tv_working_time.setTextColor(strokeColor)
                holder.itemView.tv_working_time.text =
                    context.getString(R.string.provider_working_start) + " " + getWorkingHours(
                        address
                    ).second
            } else {
                holder.itemView.tv_working_time.setTextColor(context.resources.getColor(R.color.textColorRed))
                holder.itemView.tv_working_time.text =
                    context.getString(R.string.provider_working_closed) + " " + getWorkingHours(
                        address
                    ).first
            }
        } else {
            // The text is cleared so that a recycled row does not keep the previous provider's
            // hours.
            holder.itemView.tv_working_time.text = ""
        }
        // The listener is optional; when none is set, taps do nothing.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(provider)
        }
    }


    /**
     * The period is split at the first "-". For example "09:00-22:00" gives ("09:00", "22:00"). If
     * there is no "-", both parts are the whole period.
     */
    private fun getWorkingHours(address: ProviderAddress): Pair<String, String> {
        val start = address.period.substringBefore("-")
        val end = address.period.substringAfter("-")

        return Pair(start, end)
    }

    override fun getItemCount(): Int {
        return providerList.size
    }

    interface ProviderListener {
        fun onItemClick(provider: Provider)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
