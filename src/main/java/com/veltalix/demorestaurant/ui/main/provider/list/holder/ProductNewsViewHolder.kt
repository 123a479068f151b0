/*
 * Binds a news item into a list row: its title, a day-and-month date, a rounded, center-cropped
 * photo, and a debounced click that reports the item to the listener set through
 * bindClickListener. Fake items leave the row blank and unclickable. The listener is read only
 * when a click happens, so it can be set before or after bind.
 */
package com.veltalix.demorestaurant.ui.main.provider.list.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.util.ui.DebouncingClickListener
import com.veltalix.demorestaurant.util.ui.getColorCompat
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import java.text.SimpleDateFormat
import java.util.Locale

class ProductNewsViewHolder(itemView: View) : BaseViewHolder<News>(itemView) {
    private var listener: OnItemClickListener? = null

    /**
     * Month names follow the device's default locale; the pattern gives a two-digit day and the
     * full month name.
     */
    private val dateFormat = SimpleDateFormat("dd MMMM", Locale.getDefault())
    /**
     * Built once per holder and reused on every bind. The center crop runs first, then a corner
     * radius of 16 is applied to all four corners.
     */
    private val requestOptions = RequestOptions()
        .transform(
            CenterCrop(),
            GranularRoundedCorners(16f, 16f, 16f, 16f)
        )

    override fun bind(data: IHasId) {
        val news = data as News
        // Fake news items get no text, image or click handler; whatever a recycled holder showed
        // before is cleared.
        if (!news.isFake) {
            itemView.findViewById<TextView>(R.id.tv_title).text = news.title
            // The timestamp is treated as seconds. It is widened to Long and multiplied by 1000
            // because format expects milliseconds, so 1,700,000,000 becomes 1,700,000,000,000.
            itemView.findViewById<TextView>(R.id.tv_date).text =
                dateFormat.format(news.timestamp.toLong() * 1000)
            bindImage(itemView.findViewById<ImageView>(R.id.iv_photo), news.logo, requestOptions)

            // Each bind installs a new debouncing listener in place of the old one, so a recycled
            // row reports only the item it now shows.
            itemView.setOnClickListener(object : DebouncingClickListener(1000) {
                override fun doClick(v: View) {
                    listener?.onItemClick(news)
                }
            })
        } else {
            itemView.findViewById<TextView>(R.id.tv_title).text = null
            itemView.findViewById<TextView>(R.id.tv_date).text = null
            val photo = itemView.findViewById<ImageView>(R.id.iv_photo)
            // Cancels any pending Glide load for this view, so a request from an earlier bind
            // cannot later draw its image onto the blank row.
            Glide.with(itemView).clear(photo)
            photo.setImageDrawable(null)
            itemView.setOnClickListener(null)
        }
    }

    private fun showErrorState() {
        itemView.findViewById<ImageView>(R.id.iv_photo)
            .setBackgroundColor(itemView.context.getColorCompat(R.color.transparent))
        itemView.findViewById<ImageView>(R.id.iv_photo).setImageDrawable(
            itemView.context.getDrawableCompat(
                R.drawable.placeholder
            )
        )
    }

    /**
     * The listener is stored here and read at click time rather than captured during bind.
     */
    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
