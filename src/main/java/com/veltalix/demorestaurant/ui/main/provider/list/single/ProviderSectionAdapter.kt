/*
 * Displays a list of Section items in one of two row styles, chosen once for the whole adapter: a
 * small checkable name row, or a large card with a name and a logo loaded through Glide. The
 * constructor fixes the view type, builds the shared Glide options (center-crop, then rounded top
 * corners) and reads two theme colors that the small rows use for checked and unchecked text.
 * getItemViewType returns that single type for every position, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands each Section to the holder's bind. Taps on either
 * style go to the same listener with the bound Section.
 */
package com.veltalix.demorestaurant.ui.main.provider.list.single

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.ui.DebouncingClickListener
import com.veltalix.demorestaurant.util.ui.getColorCompat
import com.veltalix.demorestaurant.util.ui.getColorFromAttr

/**
 * With the no-argument constructor the type stays TYPE_SMALL, requestOptions has no transforms and
 * both colors are 0.
 */
class ProviderSectionAdapter() : RecyclerView.Adapter<VHolder<*>>() {

    /**
     * Row for TYPE_SMALL: tv_category_name shows the name and mirrors isChecked in both its
     * checked state and its color, primaryColor when checked and secondaryColor otherwise.
     */
    inner class ProviderSectionSmallViewHolder(itemView: View) : VHolder<Section>(itemView) {

        override fun bind(item: Section, position: Int) {
            itemView.findViewById<CheckedTextView>(R.id.tv_category_name)
                .setTextColor(if (item.isChecked) primaryColor else secondaryColor)
            itemView.findViewById<CheckedTextView>(R.id.tv_category_name).text = item.name
            itemView.findViewById<CheckedTextView>(R.id.tv_category_name).isChecked = item.isChecked
            // This click listener is a plain lambda and is set for every item, since this row does
            // not check isFake.
            itemView.setOnClickListener {
                listener?.onItemClick(item)
            }
        }
    }

    /**
     * Row for TYPE_LARGE: real items show the name and the logo, while fake items only get the
     * content_stroke3 background on iv_photo.
     */
    inner class ProviderSectionLargeViewHolder(itemView: View) : VHolder<Section>(itemView) {

        override fun bind(item: Section, position: Int) {
            if (!item.isFake) {
                itemView.findViewById<TextView>(R.id.tv_section_name).text = item.name
                // The name text is centered when AppParams.isMmzMammoth is true and aligned to the
                // start otherwise.
                itemView.findViewById<TextView>(R.id.tv_section_name).gravity = if (AppParams.isMmzMammoth) Gravity.CENTER else Gravity.START
                if (item.logo.isNotEmpty()) {
                    GlideApp.with(itemView.context)
                        .load(Uri.parse(item.logo))
                        .error(R.drawable.placeholder)
                        .apply(requestOptions)
                        .listener(object : RequestListener<Drawable?> {
                            // Returning false lets Glide also apply its placeholder error drawable
                            // to iv_photo after showErrorState has run.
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

                            // Returning true stops Glide from setting the image itself; the
                            // drawable becomes the view's background rather than its image source.
                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable?>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                itemView.findViewById<ImageView>(R.id.iv_photo).setBackgroundColor(
                                    itemView.context.getColorCompat(
                                        R.color.transparent
                                    )
                                )
                                itemView.findViewById<ImageView>(R.id.iv_photo).background = resource
                                return true
                            }
                        })
                        .into(itemView.findViewById<ImageView>(R.id.iv_photo))
                } else {
                    showErrorState()
                }
                itemView.setOnClickListener(object : DebouncingClickListener(1000L) {
                    override fun doClick(v: View) {
                        listener?.onItemClick(item)
                    }

                })
            } else {
                itemView.findViewById<ImageView>(R.id.iv_photo)
                    .setBackgroundColor(itemView.context.getColorFromAttr(R.attr.content_stroke3))
            }
        }

        /**
         * Sets the placeholder as the image source and clears the background; it is reached for an
         * empty logo string or a failed load.
         */
        private fun showErrorState() {
            itemView.findViewById<ImageView>(R.id.iv_photo)
                .setImageResource(R.drawable.placeholder)
            itemView.findViewById<ImageView>(R.id.iv_photo)
                .setBackgroundColor(itemView.context.getColorCompat(R.color.transparent))
        }
    }

    companion object {
        const val TYPE_SMALL = 1010
        const val TYPE_LARGE = 1011
    }

    /**
     * A single view type for all rows, set only by the secondary constructor.
     */
    private var viewType = TYPE_SMALL

    private var requestOptions = RequestOptions()

    private var sectionList: List<Section> = emptyList()
    var listener: ProviderSectionListener? = null

    private var primaryColor: Int = 0
    private var secondaryColor: Int = 0

    constructor(context: Context, sectionList: List<Section>, viewType: Int, listener: ProviderSectionListener) : this(){
        this.sectionList = sectionList
        this.viewType = viewType
        this.listener = listener
        // Transforms run in order: the bitmap is center-cropped first, then rounded by 16 px at
        // top-left and top-right with square bottom corners. GranularRoundedCorners takes its
        // radii as top-left, top-right, bottom-right, bottom-left, in pixels.
        requestOptions = requestOptions.transforms(
            CenterCrop(),
            GranularRoundedCorners(16f, 16f, 0f, 0f)
        )
        // Both colors are resolved once, from the theme attributes of the context passed to the
        // constructor, and are reused by every small row.
        primaryColor = context.getColorFromAttr(R.attr.accent_text)
        secondaryColor = context.getColorFromAttr(R.attr.content_stroke)
    }

    fun setItems(sectionList: List<Section>){
        this.sectionList = sectionList
        notifyDataSetChanged()
    }

    /**
     * Every position reports the same type, so one adapter never mixes the two holder kinds.
     */
    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    /**
     * Any viewType other than TYPE_SMALL or TYPE_LARGE, such as 0, throws IllegalStateException
     * when the first row is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder<Section> {
        return when (viewType) {
            TYPE_SMALL -> ProviderSectionSmallViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_catalog_category_name,
                    parent,
                    false
                )
            )
            TYPE_LARGE -> ProviderSectionLargeViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_provider_section,
                    parent,
                    false
                )
            )
            else -> throw IllegalStateException("Illegal view type")
        }
    }

    override fun getItemCount(): Int {
        return sectionList.size
    }

    /**
     * Both branches call the same bind; the else branch is only hit by a holder that
     * onCreateViewHolder did not create.
     */
    override fun onBindViewHolder(holder: VHolder<*>, position: Int) {
        val item = sectionList[position]
        when (holder) {
            is ProviderSectionSmallViewHolder -> {
                holder.bind(item, position)
            }
            is ProviderSectionLargeViewHolder -> {
                holder.bind(item, position)
            }
            else -> throw IllegalArgumentException("No view holder to show this data, did you forgot to add it to the onBindViewHolder?")
        }
    }

    /**
     * Receives the Section of the tapped row from either row style.
     */
    interface ProviderSectionListener {

        fun onItemClick(section: Section)

    }
}
