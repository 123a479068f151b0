/*
 * A RecyclerView adapter that renders a list of address suggestions and picks each row's icon and
 * text layout from the address's useType string, then from its type for saved addresses. The
 * secondary constructor supplies the context, the starting list and the listener that binding
 * relies on. setItems replaces the whole list and forces every row to rebind. Taps are passed to
 * the listener, except on "FAKE" placeholder rows, which only shimmer.
 */
package com.veltalix.demorestaurant.ui.dialog.autocomplete.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import kotlinx.android.synthetic.main.item_address_autocomplete.view.*

class AutocompleteAddressAdapter() :
    RecyclerView.Adapter<AutocompleteAddressAdapter.ViewHolder>() {

    // Used for drawables and strings during binding, instead of the parent view's context.
    private lateinit var context: Context
    private var addressList: List<Address> = emptyList()
    private lateinit var listener: AddressSelectedListener

    // Fills the three fields that the no-argument primary constructor leaves unset.
    constructor(context: Context,
                addressList: List<Address>,
                listener: AddressSelectedListener) : this() {

        this.context = context
        this.addressList = addressList
        this.listener = listener
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_address_autocomplete, parent, false)
        return ViewHolder(v)
    }

    // There is no diffing: the list is swapped and notifyDataSetChanged redraws every row.
    fun setItems(addressList: List<Address>) {
        this.addressList = addressList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val address = addressList[position]

        // Placeholder ("FAKE") items shimmer while real results are loading
        if (!holder.itemView.shimmer.isAnimationStarted && address.useType == "FAKE")
            holder.itemView.shimmer.startShimmerAnimation()
        else holder.itemView.shimmer.stopShimmerAnimation()

        try {

            // The "SELECT_ON_THE_MAP", "AUTOCOMPLETE" and "CURRENT" values share the map icon, and
            // "SAVED" picks an icon by home, work or anything else. Every other useType, "FAKE"
            // included, falls through to the clock icon.
            when (address.useType) {

                "SELECT_ON_THE_MAP",
                "AUTOCOMPLETE",
                "CURRENT" -> holder.itemView.iv_start.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.address_on_map)
                )

                "SAVED" -> when (address.type) {

                    "home" -> holder.itemView.iv_start.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.address_home)
                    )
                    "work" -> holder.itemView.iv_start.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.address_work)
                    )
                    else -> holder.itemView.iv_start.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.address_other)
                    )
                }

                else -> holder.itemView.iv_start.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.clock)
                )
            }

            // These two entries show a single large label and hide the two-line layout.
            if (address.useType == "SELECT_ON_THE_MAP" || address.useType == "CURRENT") {

                holder.itemView.tv_label_big.show()
                holder.itemView.tv_label.hide()
                holder.itemView.tv_street.hide()

                if (address.useType == "SELECT_ON_THE_MAP") holder.itemView.tv_label_big.text =
                    context.getString(R.string.select_on_map)
                else holder.itemView.tv_label_big.text = context.getString(R.string.current_location)

            } else if (address.useType == "FAKE") {

                // Odd and even placeholders get different minimum widths (in pixels) so the
                // shimmer bars vary. For example, position 0 gets 70 and 130, and position 1 gets
                // 160 and 190.
                holder.itemView.tv_label.minWidth = if (position % 2 == 0) 70 else 160
                holder.itemView.tv_street.minWidth = if (position % 2 == 0) 130 else 190

            } else {

                val isSaved = address.useType == "SAVED"

                // For a saved address with a comment, the comment becomes the title and the house
                // is appended only if the label lacks it. For example, "Main St" with house "5"
                // becomes "Main St, 5". An empty house is always contained, so the label stays
                // alone.
                if (isSaved && address.comment.isNotEmpty()) {

                    holder.itemView.tv_label_big.hide()
                    holder.itemView.tv_label.show()
                    holder.itemView.tv_street.show()

                    holder.itemView.tv_label.text = address.comment

                    holder.itemView.tv_street.text =
                        if(!address.label.contains(address.house)) "${address.label}, ${address.house}"
                        else address.label

                } else if (address.label.isEmpty() && address.street.isEmpty()) {

                    // When there is neither a label nor a street, only the city is shown.
                    holder.itemView.tv_label_big.show()
                    holder.itemView.tv_label.hide()
                    holder.itemView.tv_street.hide()

                    holder.itemView.tv_label_big.text = address.city

                } else {

                    holder.itemView.tv_label_big.hide()
                    holder.itemView.tv_label.show()
                    holder.itemView.tv_street.show()

                    holder.itemView.tv_label.text = address.label

                    // If the label already includes the street and a city exists, the city is
                    // shown so the street is not repeated. An empty street counts as contained, so
                    // the city appears.
                    holder.itemView.tv_street.text =
                        if (address.label.contains(address.street) && address.city.isNotEmpty()) address.city
                        else address.street
                }

                // Backgrounds are cleared only for non-placeholder rows, because the "FAKE" branch
                // leaves them as they are.
                holder.itemView.tv_label.background = null
                holder.itemView.tv_street.background = null
            }

            // The listener is set again on every bind, so a recycled row always reports its
            // current address.
            holder.itemView.setOnClickListener {
                if(address.useType != "FAKE") listener.onAddressSelected(address)
            }

        } catch (e: Exception) {
            // Any failure during binding is only printed, and the row keeps whatever was already
            // set on it.
            e.printStackTrace()
        }
    }

    // This is the callback for a tapped real row, and it receives the bound Address.
    interface AddressSelectedListener {
        fun onAddressSelected(address: Address)
    }

    // The count follows whichever list was set last, and it is zero before any list is set.
    override fun getItemCount(): Int = addressList.size
}
