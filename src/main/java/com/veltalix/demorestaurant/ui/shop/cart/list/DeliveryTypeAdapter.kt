/*
 * Shows the delivery types a cart can use as a checkable list, where each entry pairs a selected
 * flag with a type. Every row reads the adapter's shared cost and address fields when it is bound.
 * The owner sets those fields and then rebinds the rows, for instance through setItems. A tap on a
 * row goes to DeliveryTypeListener, and a changed selection reaches the rows only through a new
 * list.
 */
package com.veltalix.demorestaurant.ui.shop.cart.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.shop.other.DeliveryType
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils

class DeliveryTypeAdapter() : RecyclerView.Adapter<DeliveryTypeAdapter.DeliveryTypeViewHolder>() {

    var minCost: Double? = 0.0

    var currentCost: Double? = 0.0

    /**
     * Null means the delivery price is still unknown; the delivery row then shows a progress bar
     * in place of its price.
     */
    var deliveryCost: Double? = 0.0

    var addressIsInCity: Boolean = true

    /**
     * When false, the delivery row shows how much more must be ordered, computed from minCost and
     * currentCost.
     */
    var isExceedsMinimumPrice: Boolean = true

    /**
     * Each pair holds whether the type is selected (first) and the type itself (second); rows
     * follow list order.
     */
    private var typeList: List<Pair<Boolean, DeliveryType>> = emptyList()

    var currency: String? = null

    /**
     * Stays null when the no-argument constructor is used, so row taps then report nothing.
     */
    private var listener: DeliveryTypeListener? = null

    constructor(
        currency: String,
        typeList: List<Pair<Boolean, DeliveryType>>,
        listener: DeliveryTypeListener
    ) : this() {
        this.currency = currency
        this.listener = listener
        this.typeList = typeList
    }

    /**
     * Replaces the whole list and redraws every row, which also picks up changes to the cost and
     * address fields.
     */
    fun setItems(typeList: List<Pair<Boolean, DeliveryType>>) {
        this.typeList = typeList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = typeList.size

    override fun onBindViewHolder(viewHolder: DeliveryTypeViewHolder, position: Int) {
        viewHolder.bind(typeList[position].second)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DeliveryTypeViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_delivery_type, viewGroup, false)
        return DeliveryTypeViewHolder(view)
    }

    interface DeliveryTypeListener {

        fun onItemClick(type: DeliveryType)

    }

    inner class DeliveryTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(type: DeliveryType) {
            // Read once per bind and reused by the click listener below to look up this row's
            // selected flag.
            val position = absoluteAdapterPosition

            val progressBar = itemView.findViewById<ProgressBar>(R.id.progress_bar)
            progressBar.visibility = if (type == DeliveryType.DELIVERY && deliveryCost == null) View.VISIBLE else View.GONE

            val tvPrice = itemView.findViewById<TextView>(R.id.tv_price)
            tvPrice.visibility = if (type == DeliveryType.DELIVERY && deliveryCost == null) View.GONE else View.VISIBLE
            val tvDescription = itemView.findViewById<TextView>(R.id.tv_description)
            // The hint appears only on the delivery row, and only when the cart is under the
            // minimum or the address is outside the zone; its text is set further down.
            tvDescription.visibility = if (type == DeliveryType.DELIVERY && (!isExceedsMinimumPrice || !addressIsInCity)) View.VISIBLE else View.GONE

            // With a single type there is nothing to choose, so the radio drawable is dropped; 0
            // means no drawable.
            val drawableRes = if (typeList.size > 1) R.drawable.selector_radiobutton else 0

            with(itemView.findViewById<CheckedTextView>(R.id.tv_delivery_type)) {
                setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0)
                isChecked = typeList[position].first
                text = BusinessUtils.getDeliveryDescription(itemView.context,
                    BusinessUtils.getDeliveryTypeString(type))
            }

            // Every type other than delivery gets the "free" text instead of a price.
            when (type) {
                DeliveryType.DELIVERY -> {
                    tvPrice.text = "${RoundUtils.roundPrice(deliveryCost)} $currency"
                    // An address outside the city wins over the minimum-price message, so when
                    // both hold, only the zone text is shown.
                    when {
                        !addressIsInCity -> tvDescription.text = itemView.context.getString(R.string.address_is_not_in_delivery_zone)
                        // Shows the shortfall, with a null cost counted as 0. For example, minCost
                        // 500 and currentCost 320 pass 180.0 to RoundUtils.roundPrice, followed by
                        // the currency.
                        !isExceedsMinimumPrice -> tvDescription.text =
                            itemView.context.getString(R.string.courier_description, "${RoundUtils.roundPrice((minCost
                                ?: 0.0) - (currentCost
                                ?: 0.0))} $currency")
                    }
                }
                else -> tvPrice.text = itemView.context.getString(R.string.free)
            }

            // Only an unselected type can be picked, and only when there is a choice
            itemView.setOnClickListener {
                if (!typeList[position].first && typeList.size > 1) {
                    listener?.onItemClick(type)
                }
            }
        }
    }
}
