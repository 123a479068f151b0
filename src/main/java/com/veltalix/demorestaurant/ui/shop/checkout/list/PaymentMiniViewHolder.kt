/*
 * Shows one payment option as a compact list row: it marks the option checked when it matches the
 * payment on the listener's profile, sets its icon and label, and sends taps back to the listener.
 * bind reads the profile through the listener, so bindClickListener has to be called first for the
 * check state to reflect a profile. Clicks on the row and on its image both go to the same
 * listener.
 */
package com.veltalix.demorestaurant.ui.shop.checkout.list

import android.view.View
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.ui.view.CheckableImageView
import com.veltalix.demorestaurant.util.business.BusinessUtils

class PaymentMiniViewHolder(itemView: View) : BaseViewHolder<PaymentType>(itemView) {

    /**
     * Set only by bindClickListener; bind uses it both to read the current profile and to report
     * clicks, and null leaves the row unchecked and inert.
     */
    private var listener: PaymentMiniListener? = null

    override fun bind(data: IHasId) {
        // Smart-casts for the rest of bind; any IHasId that is not a PaymentType throws
        // ClassCastException here.
        data as PaymentType
        val profile = listener?.profile
        itemView.apply {
            // Checked when the profile's payment type matches; cards and corporate accounts must also match by id
            findViewById<CheckableImageView>(R.id.iv_image).isChecked =
                profile?.paymentType == data.paymentType && when (profile?.paymentType) {
                    "CARD" -> {
                        // Example: profile type CARD with pan equal to this row's paymentId gives
                        // checked; a second CARD row with another paymentId stays unchecked
                        // although its type matches.
                        profile?.pan == data.paymentId
                    }
                    "CORP_BALANCE" -> {
                        profile?.company == data.paymentId
                    }
                    else -> true
                }
            findViewById<CheckableImageView>(R.id.iv_image).setImageResource(
                BusinessUtils.getPaymentIconMiniResourceCheckable(data.paymentType)
            )
            // Card rows read the card string, then paymentId on a second line; corporate rows test
            // paymentId but show description; an empty paymentId falls back to the generic label.
            findViewById<TextView>(R.id.tv_payment).text =
                when (data.paymentType) {
                    "CARD" -> if (data.paymentId.isNotEmpty()) context.getString(R.string.card) + "\n" + data.paymentId else BusinessUtils.getPaymentLabel(
                        this@PaymentMiniViewHolder.itemView.context,
                        data.paymentType
                    )
                    "CORP_BALANCE" -> if (data.paymentId.isNotEmpty()) context.getString(R.string.payment_account) + "\n" + data.description else BusinessUtils.getPaymentLabel(
                        this@PaymentMiniViewHolder.itemView.context,
                        data.paymentType
                    )
                    else -> BusinessUtils.getPaymentLabel(
                        this@PaymentMiniViewHolder.itemView.context,
                        data.paymentType
                    )
                }

            // Both the image and the whole row get the listener, so a tap on either reaches
            // onItemClick with this row's data.
            findViewById<CheckableImageView>(R.id.iv_image).setOnClickListener { listener?.onItemClick(data) }
            this.setOnClickListener { listener?.onItemClick(data) }
        }

    }

    override fun bindClickListener(listener: OnItemClickListener?) {
        // The cast requires a PaymentMiniListener and fails on any other listener, null included.
        this.listener = listener as PaymentMiniListener
    }

    interface PaymentMiniListener : OnItemClickListener {
        val currency: String
        /**
         * The profile that bind compares every row against.
         */
        val profile: Profile?
    }
}
