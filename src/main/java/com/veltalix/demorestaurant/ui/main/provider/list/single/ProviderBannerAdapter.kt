/*
 * Displays a list of News banners, one view holder per item. Each holder loads the item's logo URL
 * through Glide with rounded corners and shows a placeholder drawable when the URL is empty or
 * loading fails. The adapter holds the list, the optional Activity and the click listener, and the
 * inner holder reads all three, plus cornerRadii, when binding. Items come either from the
 * secondary constructor or from setItems, which swaps the whole list and redraws every row. When
 * an Activity is present, each bound row is also given a width derived from the screen width.
 */
package com.veltalix.demorestaurant.ui.main.provider.list.single

import android.app.Activity
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.ui.view.AspectRatioImageView
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.ui.DebouncingClickListener
import com.veltalix.demorestaurant.util.ui.getColorCompat
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDp
import com.veltalix.demorestaurant.util.ui.getDrawableCompat

/**
 * The no-argument primary constructor leaves the list empty and activity and listener null, so
 * rows are not resized and clicks do nothing until listener is assigned.
 */
class ProviderBannerAdapter() : RecyclerView.Adapter<VHolder<*>>(){

    /**
     * Binds one News item into the item_provider_banner layout, whose iv_banner view gets the
     * loaded logo or the placeholder, or, for fake items, only a background color.
     */
    inner class ProviderBannerViewHolder(itemView: View) : VHolder<News>(itemView) {

        override fun bind(item: News, position: Int) {
            // Fake items skip image loading and get no click listener from this branch; they only
            // get the content_stroke3 color as their background.
            if (!item.isFake) {
                if (item.logo.isNotEmpty()) {
                    GlideApp.with(itemView.context)
                        .load(Uri.parse(item.logo))
                        .error(R.drawable.placeholder)
                        .apply(
                            RequestOptions()
                                .transform(
                                    GranularRoundedCorners(
                                        cornerRadii,
                                        cornerRadii,
                                        cornerRadii,
                                        cornerRadii
                                    )
                                )
                        )
                        .listener(object : RequestListener<Drawable?> {
                            // Returning false lets Glide go on to put its error drawable, the same
                            // placeholder, into the target after showErrorState has set it.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable?>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                showErrorState()
                                e?.printStackTrace()
                                return false
                            }

                            // Returning true tells Glide the resource was handled here, so the
                            // background is cleared to transparent and the drawable is set by
                            // hand.
                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable?>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                itemView.findViewById<AspectRatioImageView>(R.id.iv_banner)
                                    .setBackgroundColor(
                                        itemView.context.getColorCompat(
                                            R.color.transparent
                                        )
                                    )
                                itemView.findViewById<AspectRatioImageView>(R.id.iv_banner)
                                    .setImageDrawable(resource)
                                return true
                            }
                        })
                        .into(itemView.findViewById<AspectRatioImageView>(R.id.iv_banner))
                } else {
                    showErrorState()
                }
                // The click hands the bound item to the adapter's listener; with no listener set,
                // the click is ignored.
                itemView.setOnClickListener(object : DebouncingClickListener(1000L) {
                    override fun doClick(v: View) {
                        listener?.onItemClick(item)
                    }

                })
            } else {
                itemView.findViewById<AspectRatioImageView>(R.id.iv_banner)
                    .setBackgroundColor(itemView.context.getColorFromAttr(R.attr.content_stroke3))
            }

            // Runs only when an Activity was given. The width is the screen width divided by 1.15,
            // minus the space_large_s dimension. On a 1080 px wide screen, 1080 / 1.15 ≈ 939.13,
            // which truncates to 939, and that dimension in pixels is then subtracted. The row's
            // height is left as the layout sets it.
            activity?.let { activity ->
                val displayMetrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
                val width = displayMetrics.widthPixels
                val parentSize = width / 1.15
                val params = itemView.layoutParams
                params.width =
                    parentSize.toInt() - activity.resources.getDimensionPixelSize(R.dimen.space_large_s)
            }

        }

        /**
         * Used both when the logo string is empty and when Glide fails; it clears the background
         * and shows the placeholder drawable.
         */
        private fun showErrorState() {
            itemView.findViewById<AspectRatioImageView>(R.id.iv_banner)
                .setBackgroundColor(itemView.context.getColorCompat(R.color.transparent))
            itemView.findViewById<AspectRatioImageView>(R.id.iv_banner)
                .setImageDrawable(itemView.context.getDrawableCompat(R.drawable.placeholder))
        }

    }

    /**
     * The value getDp returns for 8, as a float, used as the radius of all four corners of each
     * loaded banner.
     */
    private val cornerRadii = getDp(8).toFloat()

    private var newsList: List<News> = emptyList()
    /**
     * Needed only for the display metrics used to size rows; it is null when the no-argument
     * constructor is used.
     */
    private var activity : Activity? = null

    var listener: ProviderBannerListener? = null

    constructor(activity: Activity, bannerList: List<News>, listener: ProviderBannerListener) : this(){
        this.newsList = bannerList
        this.activity = activity
        this.listener = listener
    }

    /**
     * Swaps in the given list and calls notifyDataSetChanged, so every visible row is rebound with
     * no item-level animations.
     */
    fun setItems(newsList: List<News>){
        this.newsList = newsList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder<*> {
        return ProviderBannerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_provider_banner, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return newsList.size
    }

    /**
     * onCreateViewHolder only creates ProviderBannerViewHolder, so the else branch is not reached
     * with holders from this adapter; position must lie within newsList or the list access throws.
     */
    override fun onBindViewHolder(holder: VHolder<*>, position: Int) {
        val item = newsList[position]
        when (holder) {
            is ProviderBannerViewHolder -> {
                holder.bind(item, position)
            }
            else -> throw IllegalArgumentException("No view holder to show this data, did you forgot to add it to the onBindViewHolder?")
        }
    }

    /**
     * Implemented by the caller to react to a tap on a non-fake banner; it receives the bound News
     * item.
     */
    interface ProviderBannerListener {

        fun onItemClick(banner: News)
    }
}
