/*
 * Shows driver offers as cards, each with an avatar, name, car, rating, distance, arrival time and
 * price, plus accept and reject buttons and a countdown bar. The adapter keeps its own mutable
 * copy of the list. addItem and removeItem change that copy and report the new list through
 * OfferListener, while setItems replaces it without reporting. Each bind starts a countdown
 * animator, stores it in the progress bar's tag and calls onOfferEnd when it finishes. profile
 * must be assigned before any row binds, because the price line reads its currency.
 */
package com.veltalix.demorestaurant.ui.tracking.offers.list

import android.animation.Animator
import android.animation.ObjectAnimator
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.order.WorkerOffer
import com.veltalix.demorestaurant.util.DistanceGPS
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show

class DriverOfferAdapter() : RecyclerView.Adapter<DriverOfferAdapter.ViewHolder>() {

    private var offerList: MutableList<WorkerOffer> = mutableListOf()
    /**
     * Stays null when the no-argument constructor is used, and every listener callback is then
     * skipped.
     */
    private var listener: OfferListener? = null
    /**
     * Read in bind for the currency symbol, so binding before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile

    constructor(offerList: List<WorkerOffer>, listener: OfferListener) : this() {
        this.listener = listener
        this.offerList = offerList.toMutableList()
    }

    interface OfferListener {
        fun onOfferAccepted(offer: WorkerOffer)
        fun onOfferRejected(offer: WorkerOffer)
        fun onOfferEnd(offer: WorkerOffer)
        fun onUpdatedList(list: List<WorkerOffer>)
    }

    /**
     * Redraws every row and does not call onUpdatedList, unlike addItem and removeItem.
     */
    fun setItems(offerList: List<WorkerOffer>) {
        this.offerList = offerList.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * The newest offer goes on top, and each existing row shifts down by one position.
     */
    fun addItem(offer: WorkerOffer) {
        offerList.add(0, offer)
        notifyItemInserted(0)
        listener?.onUpdatedList(offerList)
    }

    /**
     * The position is looked up before the offer leaves the list, because indexOf can no longer
     * find it afterwards. remove drops only the first equal element.
     */
    fun removeItem(offer: WorkerOffer) {
        notifyItemRemoved(offerList.indexOf(offer))
        offerList.remove(offer)
        listener?.onUpdatedList(offerList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        return holder.bind(offerList[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(offer: WorkerOffer) {
            GlideApp.with(itemView.context)
                .load(Uri.parse(offer.workerPhotoUrl))
                .placeholder(R.drawable.placeholder_profile)
                .circleCrop()
                .into(itemView.findViewById<ImageView>(R.id.iv_avatar))
            // Only the first letter of the last name is shown, followed by a period; with no last
            // name only the first name is shown.
            itemView.findViewById<TextView>(R.id.tv_name).text =
                "${offer.workerName} ${offer.workerLastName?.firstOrNull()?.let { "$it." } ?: ""}"
            itemView.findViewById<TextView>(R.id.tv_car).text = offer.carInfo
            itemView.findViewById<TextView>(R.id.tv_rating).text = "${offer.rating}"

            // Distances up to 1000 are shown as they are with the meter unit string. Larger ones
            // go through convertMeterToKilometer with the kilometer unit, so 850 stays 850 while
            // 1500 is converted.
            offer.distance?.let {
                itemView.findViewById<TextView>(R.id.tv_dis).visibility = View.VISIBLE
                it?.let {
                    itemView.findViewById<TextView>(R.id.tv_dis).text = if (it <= 1000) {
                        "$it ${itemView.context.getString(R.string.unit_meter)}"
                    } else {
                        "${DistanceGPS.convertMeterToKilometer(it)} ${itemView.context.getString(R.string.unit_kilometer)}"
                    }
                }
            } ?: let {
                // With no distance the view is removed from the layout rather than left empty.
                itemView.findViewById<TextView>(R.id.tv_dis).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.tv_time).text =
                "${offer.timeToClient} ${itemView.context.getString(R.string.unit_minute)}"
            // The price is rounded by RoundUtils and followed by the symbol for the profile's
            // balance currency.
            itemView.findViewById<TextView>(R.id.tv_sum).text =
                "${RoundUtils.roundPrice(offer.orderPrice?.toDouble())} ${
                    BusinessUtils.getCurrencySymbol(
                        itemView.context,
                        profile.balanceCurrency
                    )
                }"

            itemView.findViewById<Button>(R.id.btn_reject).setOnClickListener {
                listener?.onOfferRejected(offer)
            }

            // Views are recycled, so a holder reused after an accept tap would otherwise still
            // show the spinner and a disabled button.
            itemView.findViewById<ProgressBar>(R.id.loading_dialog).hide()
            itemView.findViewById<TextView>(R.id.text_view_button).show()
            itemView.findViewById<View>(R.id.btn_accept).isEnabled = true

            // Disabling the button after the first tap stops repeated onOfferAccepted calls until
            // the row is bound again.
            itemView.findViewById<View>(R.id.btn_accept).setOnClickListener {
                itemView.findViewById<ProgressBar>(R.id.loading_dialog).show()
                itemView.findViewById<TextView>(R.id.text_view_button).hide()
                itemView.findViewById<View>(R.id.btn_accept).isEnabled = false
                listener?.onOfferAccepted(offer)
            }
            // A new animator is started on every bind; any countdown left from a previous bind of
            // this holder is cancelled first.
            startProgress(
                offer,
                itemView.findViewById(R.id.progress_bar), offer.remainingTimeSec * 1000L
            )
        }
    }

    // Counts the progress bar down from 100 to 0 and reports the offer as expired when done.
    private fun startProgress(offer: WorkerOffer, progressBar: ProgressBar, duration: Long) {
        (progressBar.tag as? Animator)?.let {
            // Listeners are removed before cancel because cancelling an animator also ends it,
            // which would otherwise report the old offer through onOfferEnd.
            it.removeAllListeners()
            it.cancel()
        }
        // Runs from 100 down to 0 over remainingTimeSec × 1000 ms. For example, 30 seconds gives
        // 30000 ms, or about 3.3 points per second.
        val animator = ObjectAnimator.ofInt(
            progressBar,
            "progress",
            100,
            0
        ).setDuration(duration)
        // Kept in the tag so the next bind of this same bar can find and cancel it.
        progressBar.tag = animator
        animator.addUpdateListener { progressBar.progress = it.animatedValue as Int }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Fires only when the countdown runs out, because listeners are stripped before any
            // cancel.
            override fun onAnimationEnd(animation: Animator) {
                listener?.onOfferEnd(offer)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    override fun getItemCount(): Int {
        return offerList.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_driver_offer, parent, false)
        )
    }
}
