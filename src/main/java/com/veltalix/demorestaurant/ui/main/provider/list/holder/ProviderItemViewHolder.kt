/*
 * Fills one provider card: name, a logo loaded through Glide behind a spinner with rounded top
 * corners, the summed cooking and delivery time in minutes, and opening hours from the nearest
 * address. The nearest address and click handling come from the ProviderItemListener that
 * bindClickListener stores. bind reads that listener, so it must be set before bind runs, or the
 * hours line is hidden and taps do nothing.
 */
package com.veltalix.demorestaurant.ui.main.provider.list.holder

import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.ui.view.AspectRatioImageView
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDp

class ProviderItemViewHolder(itemView: View) : BaseViewHolder<Provider>(itemView) {

    /**
     * Adds the nearest-address lookup that bind uses for the hours line; the holder accepts no
     * other listener type.
     */
    interface ProviderItemListener : OnItemClickListener {

        val currency: String

        fun getNearestAddress(provider: Provider): ProviderAddress
    }

    private var listener: ProviderItemListener? = null

    private val cornerRadii = 10.getDp().toFloat()

    /**
     * One spinner per holder, reused as the placeholder for every logo load and restarted on each
     * bind.
     */
    private val circularProgressDrawable = CircularProgressDrawable(itemView.context)

    private var textSizeSmall = itemView.context.resources.getDimensionPixelSize(R.dimen.font_size_small)
    private var textSizeDefault = itemView.context.resources.getDimensionPixelSize(R.dimen.font_size_medium)

    init {
        circularProgressDrawable.setColorSchemeColors(itemView.context.getColorFromAttr(R.attr.accent_bg))
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
    }

    override fun bind(data: IHasId) {
        val provider = data as Provider

        itemView.findViewById<TextView>(R.id.tv_provider_name).text = provider.name

        circularProgressDrawable.start()

        // An empty logo falls back to a bundled resource id, so the value is typed Any to hold
        // either a Uri or an Int for Glide's load.
        val logoImage:Any = if (provider.logo.isNotEmpty()) Uri.parse(provider.logo)
        else R.mipmap.ic_product_placeholder

        // Cropping runs before rounding. GranularRoundedCorners takes top-left, top-right,
        // bottom-right, bottom-left, so only the two top corners are rounded. A failed load shows
        // R.drawable.placeholder.
        GlideApp.with(itemView.context)
            .load(logoImage)
            .placeholder(circularProgressDrawable)
            .error(R.drawable.placeholder)
            .apply(
                RequestOptions().transform(
                    CenterCrop(),
                    GranularRoundedCorners(cornerRadii, cornerRadii, 0f, 0f)
                )
            )
            .into(itemView.findViewById<AspectRatioImageView>(R.id.iv_photo))

        // Unparsable times count as 0: cooking "20" and delivery "x" give 20, shown as "20 "
        // followed by the minute unit.
        val averageOrdering = (provider.averageCookingTime.toIntOrNull() ?: 0) + (provider.averageDeliveryTime.toIntOrNull() ?: 0)

        itemView.findViewById<TextView>(R.id.tv_average_ordering).text = averageOrdering.toString() + " " + itemView.context.getString(R.string.unit_minute)

        // This is null only when no listener is set; then the hours view is hidden and its text
        // cleared.
        val address = listener?.getNearestAddress(provider)

        itemView.findViewById<TextView>(R.id.tv_hours).visibility = address?.let { View.VISIBLE } ?: View.GONE

        address?.let {
            // Assumes period looks like "09:00-22:00": open shows "to 22:00", closed shows "from
            // 09:00". With no "-" present, both branches show the whole period.
            if (it.isWorkingNow) itemView.findViewById<TextView>(R.id.tv_hours).text =
                itemView.context.getString(R.string.to) + " " + it.period.substring(it.period.indexOf("-") + 1)
            else {
                itemView.findViewById<TextView>(R.id.tv_hours).text =
                    itemView.context.getString(R.string.from_time) + " " + it.period.substringBefore("-")
            }
        } ?: run { itemView.findViewById<TextView>(R.id.tv_hours).text = "" }


        // Replaced on every bind so a recycled holder reports the provider it now shows.
        itemView.setOnClickListener { listener?.onItemClick(provider) }
    }

    /**
     * Throws a cast exception for null or for any listener that is not a ProviderItemListener.
     */
    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener as ProviderItemListener
    }
}
