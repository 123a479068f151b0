/*
 * Shows a list of provider addresses as selectable rows, where each address is paired with a flag
 * that shows or hides the selection check mark. The listener supplies fallback working hours for
 * each row and receives the address when a row is tapped. setItems swaps in a whole new list and
 * redraws every row.
 */
package com.veltalix.demorestaurant.ui.dialog.address_provider_selection.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import kotlinx.android.synthetic.main.item_provider_address_delivery.view.*

class ProviderAddressAdapter(
    var addressList: List<Pair<ProviderAddress, Boolean>>,
    var listener: OnAddressUpdatedListener
) :
    RecyclerView.Adapter<ProviderAddressAdapter.ViewHolder>() {

    // Replaces the list and redraws everything with no diffing, so the new list may be any size.
    fun setItems(addressList: List<Pair<ProviderAddress, Boolean>>) {
        this.addressList = addressList
        notifyDataSetChanged()
    }

    interface OnAddressUpdatedListener {
        fun onAddressClick(address: ProviderAddress)
        /**
         * Returns the opening and closing time strings, which are joined with an en dash when a
         * row has no period text of its own.
         */
        fun getWorkingHours(address: ProviderAddress): Pair<String, String>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(
            inflater.inflate(
                R.layout.item_provider_address_delivery,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = addressList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the address is passed in; bind reads the selection flag itself from addressList at
        // the holder's position, so both must refer to the same list.
        holder.bind(addressList[position].first)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(currentAddress: ProviderAddress) {
            itemView.iv_selected.visibility =
                if (addressList[position].second) View.VISIBLE else View.GONE

            // With a label, the second line depends on the street: it is hidden when the street
            // equals the label, it shows the city when the street is empty, and otherwise it shows
            // the street plus ", house" if a house is set, e.g. "Main St, 5".
            if (currentAddress.label.isNotEmpty()) {
                itemView.tv_label.text = currentAddress.label
                when {
                    currentAddress.label == currentAddress.street -> {
                        itemView.tv_address.hide()
                    }
                    currentAddress.street.isEmpty() -> {
                        itemView.tv_address.text = currentAddress.city
                        itemView.tv_address.show()
                    }
                    else -> {
                        var address = currentAddress.street

                        if (currentAddress.house.isNotEmpty()) {
                            address += ", ${currentAddress.house}"
                        }

                        itemView.tv_address.text = address
                        itemView.tv_address.show()
                    }
                }
            } else {
                // Without a label, street and house form the only line, and the comma stays even
                // when house is empty, e.g. "Main St, ".
                itemView.tv_label.text = "${currentAddress.street}, ${currentAddress.house}"
                itemView.tv_address.hide()
            }

            // The listener is asked for hours on every bind, even when the address's own period
            // text is used in the end.
            val workingHours = listener.getWorkingHours(currentAddress)
            val periodText = "${workingHours.first} – ${workingHours.second}"
            // A null or empty periodText falls back to the computed range, e.g. "10:00 – 22:00".
            itemView.tv_period.text = currentAddress.periodText?.let {
                if (!it.isNullOrEmpty()) {
                    it
                } else {
                    periodText
                }
            } ?: periodText

            itemView.setOnClickListener {
                listener.onAddressClick(currentAddress)
            }
        }
    }
}
