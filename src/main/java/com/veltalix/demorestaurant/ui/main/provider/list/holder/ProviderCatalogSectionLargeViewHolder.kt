/*
 * Binds a large catalog section tile. A real section gets its name, a logo loaded with rounded top
 * corners, and a debounced tap that reports the Section to the listener. A section marked isFake
 * gets only a background color on its photo view. The listener comes from bindClickListener
 * through a safe cast, so any other listener type leaves taps with no effect.
 */
package com.veltalix.demorestaurant.ui.main.provider.list.holder

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.util.ui.DebouncingClickListener
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDp

class ProviderCatalogSectionLargeViewHolder(itemView: View) : BaseViewHolder<Product>(itemView) {
    var listener: ProductCatalogSectionListener? = null
    /**
     * Built once per holder. The init block below runs at construction, after this initializer,
     * and adds getDp(11) rounding to the two top corners only.
     */
    private var requestOptions: RequestOptions = RequestOptions()
    override fun bind(data: IHasId) {
        with(itemView) {
            val section = data as Section
            // Only real sections get text, image and a click handler; the fake branch sets none of
            // these.
            if (!section.isFake) {
                findViewById<TextView>(R.id.tv_section_name).text = section.name
                findViewById<TextView>(R.id.tv_section_name).gravity =
                    if (AppParams.isMmzMammoth) Gravity.CENTER else Gravity.START
                bindImage(findViewById<ImageView>(R.id.iv_photo), section.logo, requestOptions)
                // DebouncingClickListener receives 1000, and doClick reads listener at tap time,
                // so a listener set after bind is still used.
                this.setOnClickListener(object : DebouncingClickListener(1000) {
                    override fun doClick(v: View) {
                        listener?.onItemClick(section)
                    }
                })
            } else {
                // Fake sections only get a theme-derived background color on the photo view.
                findViewById<ImageView>(R.id.iv_photo).setBackgroundColor(
                    getColorFromAttr(this.context, R.attr.content_stroke3),
                )
            }
        }
    }

    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener as? ProductCatalogSectionListener
    }

    interface ProductCatalogSectionListener : OnItemClickListener {
        val provider: Provider?
        val profile: Profile?
    }

    init {
        requestOptions = requestOptions.transforms(
            GranularRoundedCorners(
                getDp(11).toFloat(),
                getDp(11).toFloat(),
                0f,
                0f,
            ),
        )
    }
}
