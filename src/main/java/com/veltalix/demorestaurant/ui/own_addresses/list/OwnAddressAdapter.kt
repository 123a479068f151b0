/*
 * Shows a list of Address records as rows in a RecyclerView, giving each row either a one-line
 * layout (tv_name) or a two-line layout (container with tv_label and tv_address), plus a start
 * icon and a check mark. The list and click listener come from the secondary constructor, and
 * setItems replaces the whole list later. Each bind first decides the layout, then sets the icon
 * and texts according to useType and type. Tapping a row passes that row's Address to the
 * listener, if one was given.
 */
package com.veltalix.demorestaurant.ui.own_addresses.list

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.util.ui.getDrawableCompat

import kotlinx.android.synthetic.main.item_address_own.view.*

class OwnAddressAdapter() : RecyclerView.Adapter<OwnAddressAdapter.ViewHolder>() {

    // Stays null when the no-argument constructor is used, so row taps then do nothing.
    private var listener: AddressSelectedListener? = null
    private var addressList: List<Address> = emptyList()

    // Keeps the given list and listener as they are; later list changes go through setItems.
    constructor(addressList: List<Address>, listener: AddressSelectedListener) : this() {
        this.listener = listener
        this.addressList = addressList
    }

    fun setItems(addressList: List<Address>) {
        this.addressList = addressList
        // Redraws every row, because no difference between the old and new list is worked out.
        notifyDataSetChanged()
    }

    interface AddressSelectedListener {
        fun onAddressSelected(address: Address)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes the same list that getItemCount sizes, so both must always read
        // addressList.
        holder.bind(addressList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_address_own,
                parent,
                false
            )
        )
    }

    override fun getItemCount() = addressList.size

    @SuppressLint("SetTextI18n")
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(address: Address) = with(itemView) {
            // One-line layout cases: FAKE always, CURRENT with an empty label, and REVERSE with
            // empty type and city; for example, a CURRENT address with label "" uses only tv_name.
            val isFewLines = address.useType == "FAKE"
                    || (address.useType == "CURRENT" && address.label.isEmpty())
                    || ((address.type.isEmpty() && address.city.isEmpty()) && address.useType == "REVERSE")
            // The container visibility set here is read again in the CURRENT and fallback
            // branches, so it must be set before the when below.
            container.visibility = if (isFewLines) View.GONE else View.VISIBLE
            tv_name.visibility = if (isFewLines) View.VISIBLE else View.GONE

            iv_checked.visibility = if (address.isChecked) View.VISIBLE else View.GONE

            when {
                // FAKE rows show an add icon and a prompt chosen by type: the home or work hint,
                // or else the generic add text.
                address.useType == "FAKE" -> {
                    iv_start.setImageDrawable(context.getDrawableCompat(R.drawable.add))

                    when (address.type) {
                        "home" -> tv_name.text = context.getString(R.string.hint_address_home)
                        "work" -> tv_name.text = context.getString(R.string.hint_address_work)
                        else -> tv_name.text = context.getString(R.string.add_address)
                    }
                }
                address.useType == "CURRENT" -> {
                    iv_start.setImageDrawable(context.getDrawableCompat(R.drawable.navigation))

                    // A non-empty label means the container is visible, so "current location"
                    // becomes the heading and the label goes underneath it.
                    if (address.label.isNotEmpty()) {
                        if (container.visibility == View.VISIBLE) {
                            tv_label.text = context.getString(R.string.current_location)
                            tv_address.text = address.label
                        } else {
                            tv_name.text = context.getString(R.string.current_location)
                        }
                    } else {
                        tv_name.text = context.getString(R.string.current_location)
                    }
                }
                else -> {
                    // The icon depends only on type: home, work, or other for any other value.
                    when (address.type) {
                        "home" -> iv_start.setImageDrawable(context.getDrawableCompat(R.drawable.address_home))
                        "work" -> iv_start.setImageDrawable(context.getDrawableCompat(R.drawable.address_work))
                        else -> iv_start.setImageDrawable(context.getDrawableCompat(R.drawable.address_other))
                    }

                    if (address.type == "home" || address.type == "work") {
                        // The comment is not trimmed here, so a comment made only of spaces still
                        // replaces the home/work hint.
                        tv_label.text = if (address.comment.isNotEmpty()) {
                            address.comment
                        } else {
                            when (address.type) {
                                "home" -> context.getString(R.string.hint_address_home)
                                "work" -> context.getString(R.string.hint_address_work)
                                else -> context.getString(R.string.address)
                            }
                        }
                        // The house is appended unless the label already contains it: label "Main
                        // St" with house "5" gives "Main St, 5". An empty house is always
                        // "contained", so the label is shown alone.
                        tv_address.text = if (!address.label.contains(address.house)) {
                            "${address.label}, ${address.house}"
                        } else {
                            address.label
                        }
                    } else {
                        // Trimming means a comment made only of whitespace falls through to the
                        // street/city text below.
                        if (address.comment.trim().isNotEmpty()) {
                            tv_label.text = address.comment
                            tv_address.text = if (!address.label.contains(address.house)) {
                                "${address.label}, ${address.house}"
                            } else {
                                address.label
                            }
                        } else {
                            // Picks city for public_place. It picks the label when the label is
                            // non-empty and contains the street, which includes an empty street.
                            // Otherwise it picks the street.
                            val text = when {
                                address.refinement == "public_place" -> {
                                    address.city
                                }
                                address.label.contains(address.street) && address.label.isNotEmpty() -> {
                                    address.label
                                }
                                else -> address.street
                            }

                            // In this branch the container is hidden only for REVERSE addresses
                            // with empty type and city, and then the text goes to tv_name instead.
                            if (container.visibility == View.VISIBLE) {
                                tv_label.text = text
                                tv_address.text = address.city
                            } else {
                                tv_name.text = text
                            }
                        }
                    }
                }
            }

            // The listener receives the exact Address bound to this row, so it stays correct after
            // the holder is reused.
            setOnClickListener { listener?.onAddressSelected(address) }
        }

    }

}
