/*
 * Fills one boat list row from a Boat: its name, hourly cost, capacity, free status, captain
 * rating, first photo and order button label. bind rewrites every view on each call, so a recycled
 * row keeps nothing from the boat it showed before. bindClickListener stores the listener that
 * clicks on the row or its button report to. The listener is read only when a click happens, so it
 * may be set before or after bind.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.filter.list

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.boat.Boat
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDp
import com.veltalix.demorestaurant.util.ui.getDrawableCompat

class BoatViewHolder(itemView: View) : BaseViewHolder<Boat>(itemView) {

    private var context: Context = itemView.context

    /**
     * Set by bindClickListener; while it is null, clicks on the row or button do nothing.
     */
    private var listener: OnItemClickListener? = null
    /**
     * One spinner per holder, reused as the image placeholder on every bind that loads a photo.
     */
    private val circularProgressDrawable = CircularProgressDrawable(context).apply {
        setColorSchemeColors(getColorFromAttr(context, R.attr.accent_bg))
        strokeWidth = 5f
        centerRadius = 30f
    }

    override fun bind(data: IHasId) = with(itemView) {
        // Smart cast for the rest of bind; any IHasId that is not a Boat throws ClassCastException
        // here.
        data as Boat
        setPadding(16.getDp(), 16.getDp(), 16.getDp(), 16.getDp())

        findViewById<TextView>(R.id.tv_boat_name).text = data.name
        // Cost followed by a space, the currency string and a fixed suffix, so a cost of 1500
        // starts the text with 1500.
        findViewById<TextView>(R.id.tv_boat_cost).text = "${data.cost} ${context.getString(R.string.currency_rubble)}/час"
        findViewById<TextView>(R.id.tv_boat_roominess).text = data.capacity.toString()

        // Shown only when status is exactly "free"; the label text below is set whether or not it
        // is visible.
        findViewById<TextView>(R.id.tv_status).visibility = if (data.status == "free") View.VISIBLE
        else View.GONE
        findViewById<TextView>(R.id.tv_status).text = context.getString(R.string.boat_selection_holder_status_free)

        val captain = data.captain
        // With no captain the whole rating block is hidden and its review count and stars keep
        // whatever they held before.
        findViewById<LinearLayout>(R.id.rate).visibility = if (captain == null) View.GONE
        else View.VISIBLE
        if (captain != null) {
            findViewById<TextView>(R.id.tv_review_count).text = captain.rateCount
            // A rating that does not parse falls back to five stars: "4.5" gives 4.5, "abc" gives
            // 5.
            findViewById<AppCompatRatingBar>(R.id.rb_rating).rating = captain.rating.toFloatOrNull() ?: 5f
        }

        findViewById<FloatingActionButton>(R.id.fab_favorite).setImageDrawable(context.getDrawableCompat(R.drawable.favorite))

        // Only the first photo is used; an empty list leads to the placeholder branch.
        val photo = if (data.photo.isNotEmpty()) data.photo[0] else ""
        if (photo.isNotEmpty()) {
            circularProgressDrawable.start()
            GlideApp.with(context)
                    .load(photo)
                    .placeholder(circularProgressDrawable)
                    .error(R.drawable.shop_product_image_placeholder)
                    .into(findViewById<ImageView>(R.id.iv_image))
        } else {
            // Clearing cancels any load still pending from the previous boat bound to this
            // recycled view, which could otherwise replace the placeholder.
            GlideApp.with(context).clear(findViewById<ImageView>(R.id.iv_image))
            findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.shop_product_image_placeholder)
        }

        // A null or empty availableFrom gives the order-now label; any other value is formatted
        // into the timed label.
        findViewById<Button>(R.id.btn_select_boat).text =
                if (data.availableFrom.isNullOrEmpty()) context.getString(R.string.order_now)
                else context.getString(R.string.order_for_specific_time, data.availableFrom)

        // The button forwards to the container, so both clicks reach the listener through one
        // handler.
        findViewById<Button>(R.id.btn_select_boat).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.container).performClick()
        }
        findViewById<ConstraintLayout>(R.id.container).setOnClickListener {
            listener?.onItemClick(data)
        }
    }

    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
