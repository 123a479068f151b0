/*
 * Shows a list of orders as RecyclerView rows with tariff, formatted time, cost with currency,
 * status, payment type, a static map preview and address rows. setItems replaces the list, profile
 * and currency and redraws every row. For each row, ViewHolder.bind fills the fixed fields and
 * empties the address container, then onBindViewHolder appends address rows through
 * addAddressView. Orders of type SHOP take their own path: no tariff, no map and only the final
 * address. Tapping a row passes its order to the listener, if one was given.
 */
package com.veltalix.demorestaurant.ui.orders.list

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.MapHelper
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import kotlinx.android.synthetic.main.item_order_list.view.*
import java.text.SimpleDateFormat
import java.util.Locale

class OrderListAdapter() : RecyclerView.Adapter<OrderListAdapter.ViewHolder>() {
    private var orderList: List<Order> = emptyList()
    private var profile: Profile? = null
    private var currency: String? = null
    /**
     * Output pattern for the row date; dateFormat below parses the incoming orderTime, and the two
     * are used as a pair in bind.
     */
    private val newFormat = SimpleDateFormat("dd MMMM, HH:mm", Locale.getDefault())
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
    /**
     * Shared by all holders and replaced on every onCreateViewHolder call, so a bind uses the
     * spinner created most recently.
     */
    private var circularProgressDrawable: CircularProgressDrawable? = null

    /**
     * Stays null when the no-argument constructor is used, and then row taps do nothing.
     */
    private var listener: OrderListListener? = null

    /**
     * Sets only the list and listener; profile and currency stay null until setItems runs.
     */
    constructor(orderList: List<Order>, listener: OrderListListener) : this() {
        this.orderList = orderList
        this.listener = listener
    }

    /**
     * Must run before any non-SHOP order with addresses is bound, because bind asserts that
     * profile is non-null when it builds the map URI.
     */
    fun setItems(orderList: List<Order>, profile: Profile, currency: String) {
        this.profile = profile
        this.currency = currency
        this.orderList = orderList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Spinner shown as the Glide placeholder while a row's static map loads.
        circularProgressDrawable = CircularProgressDrawable(parent.context).apply {
            setColorSchemeColors(parent.context.getColorFromAttr(R.attr.accent_bg))
            strokeWidth = 5f
            centerRadius = 30f
        }
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_order_list, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val order = orderList[position]
        // bind() clears ll_addresses before the address rows below are added, so a recycled holder
        // does not keep rows from its previous order. The clear runs whether or not the order has
        // addresses.
        holder.bind(order)
        // Shop orders show only the final address, with the accent point; an order with no
        // addresses shows no row.
        if (order.orderType != null && order.orderType.equals("SHOP")) {
            order.addresses.lastOrNull()?.let { lastPoint ->
                addAddressView(holder, getCorrectLabel(lastPoint), true)
            }
        } else {
            // Only the first and last points get rows, and middle points are skipped. For example,
            // with three addresses, index 0 gets an accent row, index 2 gets a brown row and index
            // 1 gets none.
            for (j in order.addresses.indices) {
                val point = order.addresses[j]
                if (order.addresses.size == 1) {
                    addAddressView(holder, getCorrectLabel(point), true)
                } else if (j == 0) {
                    addAddressView(holder, getCorrectLabel(point), true)
                } else if (j == order.addresses.size - 1) {
                    // Last point
                    addAddressView(holder, getCorrectLabel(point), false)
                }
            }
        }
    }

    /**
     * Appends the house to the label unless the label already contains it.
     */
    private fun getCorrectLabel(address: Address): String {
        return if (!address.label.contains(address.house))
            "${address.label}, ${address.house}"
        else
            address.label
    }

    private fun addAddressView(holder: ViewHolder, text: String, isRedPoint: Boolean) {
        val containerView = holder.itemView
        // Passing ll_addresses as the parent with attachToRoot false gives the row that
        // container's layout params without adding it yet. The add happens at the end of this
        // method.
        val v = LayoutInflater.from(containerView.context)
            .inflate(R.layout.item_address_point, containerView.findViewById<LinearLayout>(R.id.ll_addresses), false)
        v.background = null
        val iV = v.findViewById<ImageView>(R.id.address_image)
        val drawable = if (isRedPoint) R.drawable.point_accent else R.drawable.point_brown
        iV.setImageDrawable(containerView.context.getDrawableCompat(drawable))
        val tV = v.findViewById<TextView>(R.id.address_label)
        // An empty label, or one equal to any of the four placeholder strings, is shown as the
        // address_by_gps text.
        tV.text = if (text.isEmpty() ||
            text == containerView.context.getString(R.string.address_by_gps) ||
            text == containerView.context.getString(R.string.locating) ||
            text == containerView.context.getString(R.string.loading) ||
            text == containerView.context.getString(R.string.not_supported_by_service)
        ) containerView.context.getString(R.string.address_by_gps) else text
        tV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        val llAddresses = containerView.findViewById<LinearLayout>(R.id.ll_addresses)
        // Appending at childCount keeps rows in call order, so the first point sits above the
        // last.
        llAddresses.addView(v, llAddresses.childCount)
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    interface OrderListListener {
        fun onOrderSelected(order: Order)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(order: Order) {
            // The tariff text is written only for non-SHOP orders, since SHOP rows hide the view.
            itemView.tv_tariff.visibility =
                if (order.orderType == "SHOP") View.GONE
                else View.VISIBLE
            if (order.orderType != "SHOP")
                itemView.tv_tariff.text = order.tariffName
            // orderTime must match the dd.MM.yyyy HH:mm:ss pattern, or SimpleDateFormat.parse
            // throws. The result is shown as day, month name and time.
            itemView.tv_date.text = newFormat.format(dateFormat.parse(order.orderTime))
            itemView.tv_summary_cost.text =
                if (order.summaryCost != null) "${RoundUtils.normalizeCost(order.summaryCost ?: "0.00")} $currency" else ""
            // The statusId checks come first, so ids 38, 52 and 108 pick a fixed string whatever
            // the status field says. Only after that do the completed and rejected statuses apply,
            // with statusLabel as the fallback.
            when {
                order.statusId == "38" -> {
                    itemView.tv_status.setText(R.string.status_completed_not_paid)
                }
                order.statusId == "52" || order.statusId == "108" -> {
                    itemView.tv_status.setText(R.string.status_new)
                }
                order.status == "completed" -> {
                    itemView.tv_status.setText(R.string.status_completed)
                }
                order.status == "rejected" -> {
                    itemView.tv_status.setText(R.string.status_rejected)
                }
                else -> {
                    itemView.tv_status.text = order.statusLabel
                }
            }
            // The payment icon goes in the left compound drawable slot on every bind, including
            // orders with no addresses.
            itemView.tv_payment_type.setCompoundDrawablesWithIntrinsicBounds(
                BusinessUtils.getPaymentIcon(itemView.context, order.paymentType),
                null, null, null
            )
            if (order.addresses.isNotEmpty()) {
                if (order.orderType != null && order.orderType.equals("SHOP")) {
                    itemView.iv_map.hide()
                    val paymentType =
                        if (order.paymentType == "CARD_TERMINAL")
                            itemView.context.getString(R.string.payment_type_terminal_delivery)
                        else
                            BusinessUtils.getPaymentLabel(itemView.context, order.paymentType)
                    itemView.tv_payment_type.text = paymentType
                } else {
                    circularProgressDrawable?.start()
                    // Glide shows the shared spinner while loading and placeholder_provider if the
                    // load fails. The map URI is asserted non-null.
                    GlideApp.with(itemView.context)
                        .load(MapHelper.getStaticMapUri(itemView.context, profile!!, order.addresses, order, "")!!)
                        .placeholder(circularProgressDrawable)
                        .error(R.drawable.placeholder_provider)
                        .into(itemView.iv_map)
                    itemView.iv_map.show()
                    itemView.tv_payment_type.text = BusinessUtils.getPaymentLabel(itemView.context, order.paymentType)
                }
            }
            // This runs after the map step and before onBindViewHolder adds rows, so only the
            // current order's addresses remain.
            itemView.ll_addresses.removeAllViews()
            // The listener is set again on each bind, so a recycled row reports the order it now
            // shows.
            itemView.setOnClickListener {
                listener?.onOrderSelected(order)
            }
        }
    }
}
