/*
 * RecyclerView adapter that lists payment methods, each row showing an icon, a label, an optional
 * detail line and a selected mark. Items come in through the secondary constructor or setItems,
 * and every bind asks the listener for the current Profile to choose the detail text and the mark.
 * Taps on any row and long presses on card rows go back to the listener with the item and its
 * position.
 */
package com.veltalix.demorestaurant.ui.payment.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show

class PaymentAdapter() : RecyclerView.Adapter<PaymentAdapter.ViewHolder>() {

    private var paymentList: List<PaymentType> = emptyList()
    private var listener: PaymentSelectedListener? = null

    /**
     * Stores the list reference as given together with the listener that receives clicks and
     * supplies the profile.
     */
    constructor(paymentList: List<PaymentType>, listener: PaymentSelectedListener) : this() {
        this.listener = listener
        this.paymentList = paymentList
    }

    interface PaymentSelectedListener {
        fun onPaymentSelected(payment: PaymentType, position: Int)
        fun onPaymentDelete(payment: PaymentType, position: Int)
        fun getProfile(): Profile?
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setItems(paymentList: List<PaymentType>) {
        this.paymentList = paymentList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = paymentList[position]
        val context = holder.itemView.context
        // The profile is fetched on each bind. With no listener or no profile, balance rows fall
        // back to the "RUB" currency symbol.
        var profile: Profile? = null
        try {
            profile = listener?.getProfile()

            holder.itemView.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(
                BusinessUtils.getPaymentIcon(context, item.paymentType)
            )
            holder.itemView.findViewById<TextView>(R.id.tv_payment).setText(
                BusinessUtils.getPaymentLabel(
                    context,
                    item.paymentType
                )
            )
            // Only these three types show the detail line. A card shows its paymentId, and the two
            // balance types show balance plus a symbol, so a balance of 150 prints "150" followed
            // by a space and the symbol.
            if (item.paymentType == "CARD" || item.paymentType == "PERSONAL_ACCOUNT"
                || item.paymentType == "CORP_BALANCE"
            ){
                holder.itemView.findViewById<TextView>(R.id.tv_payment_type).show()
                if (item.paymentType == "CARD") {
                    holder.itemView.findViewById<TextView>(R.id.tv_payment_type).text = item.paymentId
                    // Long press on a card offers to delete it
                    holder.itemView.setOnLongClickListener {
                        listener?.onPaymentDelete(item, position)
                        return@setOnLongClickListener true
                    }
                } else {
                    // Rows are recycled, so a view last bound to a card would keep its delete
                    // handler unless it is cleared here and below.
                    holder.itemView.setOnLongClickListener(null)
                    holder.itemView.findViewById<TextView>(R.id.tv_payment_type).text = item.balance.toString() + " " + BusinessUtils.getCurrencySymbol(context, profile?.balanceCurrency?:"RUB")
                }
            } else {
                holder.itemView.setOnLongClickListener(null)
                holder.itemView.findViewById<TextView>(R.id.tv_payment_type).hide()
            }

            // A card row is marked only if its paymentId equals the profile's pan, and a corporate
            // balance row only if it equals the profile's company. Any other type is marked on a
            // type match alone.
            if (profile?.paymentType == item.paymentType) {
                if (profile?.paymentType == "CARD") {
                    holder.itemView.findViewById<ImageView>(R.id.iv_selected).visibility =
                        if (profile?.pan == item.paymentId) View.VISIBLE else View.GONE
                } else if (profile?.paymentType == "CORP_BALANCE") {
                    holder.itemView.findViewById<ImageView>(R.id.iv_selected).visibility =
                        if (profile?.company == item.paymentId) View.VISIBLE else View.GONE
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.iv_selected).show()
                }
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_selected).hide()
            }
            holder.itemView.setOnClickListener {
                listener?.onPaymentSelected(item, position)
            }
        } catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Fades the view from fully transparent to opaque over FADE_DURATION, which is 1000 ms.
     */
    private fun setFadeAnimation(view: View) {
        val anim = AlphaAnimation(0.0f, 1.0f)
        anim.duration = FADE_DURATION
        view.startAnimation(anim)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_payment_type, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return paymentList.size
    }

    /**
     * Holds no view references, so onBindViewHolder looks each view up by id on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        const val FADE_DURATION = 1000L
        const val SOURCE_DEFAULT = "SOURCE_DEFAULT"
        const val SOURCE_SHOP = "SOURCE_SHOP"
    }

}
