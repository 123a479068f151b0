/*
 * Binds specializations into checkable rows with a name and an icon, and passes taps to a
 * listener. setItems replaces the list and redraws every row. onBindViewHolder sets the checked
 * state from the model and then picks the icon. The entry whose name matches the
 * all-specializations string gets a bundled image, an entry with no logo gets a fallback image,
 * and any other entry gets a Glide load of its logo URI.
 */
package com.veltalix.demorestaurant.ui.shop.providers.list

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.Specialization
import com.veltalix.demorestaurant.util.GlideApp

import kotlinx.android.synthetic.main.item_shop_specialization.view.*

class SpecializationAdapter() : RecyclerView.Adapter<SpecializationAdapter.ViewHolder>() {

    private var profile: Profile? = null
    private var specializationList: List<Specialization> = emptyList()
    private var listener: SpecializationListener? = null

    constructor(
        specializationList: List<Specialization>,
        listener: SpecializationListener
    ) : this() {
        this.specializationList = specializationList
        this.listener = listener
    }

    fun setItems(specializationList: List<Specialization>, profile: Profile) {
        this.profile = profile
        this.specializationList = specializationList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_shop_specialization, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val specialization = specializationList[position]
        holder.itemView.tv_name.text = specialization.name
        // The checked state is read from the model on each bind, so a selection change appears
        // only after the list is updated and rebound.
        holder.itemView.tv_name.isChecked = specialization.isChecked

        // Clearing any pending Glide request before every branch stops an earlier logo load on a
        // recycled row from overwriting the icon set below.
        GlideApp.with(holder.itemView.context).clear(holder.itemView.iv_icon)
        // The all entry is recognised by comparing its name with the localized string, so its name
        // must match that text exactly.
        if (specialization.name == holder.itemView.context.getString(R.string.specialization_all)) {
            holder.itemView.iv_icon.setImageResource(R.drawable.specialization_all)
        } else {
            if (specialization.logo.isEmpty()) {
                holder.itemView.iv_icon.setImageResource(R.drawable.specialization_unknown)
            } else {
                GlideApp.with(holder.itemView.context)
                    .load(Uri.parse(specialization.logo))
                    .placeholder(R.drawable.plholder_tariff)
                    .error(R.drawable.plholder_tariff)
                    .into(holder.itemView.iv_icon)
            }
        }

        // A tap only passes the specialization out; changing isChecked and rebinding the row are
        // left to the click handler.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(specialization)
        }
    }

    override fun getItemCount(): Int {
        return specializationList.size
    }

    interface SpecializationListener {
        fun onItemClick(specialization: Specialization)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
