/*
 * A ViewPager adapter that shows one image page for each URL string in urlList. Each page is
 * inflated from item_product_image and given an aspect ratio. Its image is loaded through Glide
 * with a spinning placeholder and a fallback image on error. instantiateItem adds the page to the
 * container and returns that same view as the page key. isViewFromObject matches against that key,
 * and destroyItem removes it.
 */
package com.veltalix.demorestaurant.ui.shop.product.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.request.RequestOptions
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import kotlinx.android.synthetic.main.item_product_image.view.*

class ImageCarouselAdapter(
    val context: Context,
    private val urlList: List<String>,
    private val wideMode: Boolean,
    private val isAspectRatioEnabled: Boolean = true
) :
    PagerAdapter() {
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    // Built once per adapter and started right away, so every page's pending load shows the same
    // spinner in the accent colour.
    private val circularProgressDrawable: CircularProgressDrawable = CircularProgressDrawable(
        context
    ).apply {
        setColorSchemeColors(context.getColorFromAttr(R.attr.accent_bg))
        strokeWidth = 5f
        centerRadius = 30f
        start()
    }

    // The key returned by instantiateItem is the page view itself, so matching is a plain equality
    // check.
    override fun isViewFromObject(view: View, item: Any) = view == item as ImageView

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.item_product_image, container, false)
        // For example, wideMode true gives 2f, a frame twice as wide as tall; otherwise the frame
        // is square.
        val aspectRatio = if (wideMode) 2f else 1f
        view.iv_photo.setAspectRatio(aspectRatio)
        view.iv_photo.isAspectRatioEnabled = isAspectRatioEnabled
        (urlList[position]).let {
            // An empty URL makes no Glide request and shows the placeholder drawable directly.
            if (it.isNotEmpty()) {
                GlideApp
                    .with(context)
                    .load(it)
                    .placeholder(circularProgressDrawable)
                    .error(R.drawable.shop_product_image_placeholder)
                    .apply(RequestOptions().centerCrop())
                    .into(view.iv_photo)
            } else {
                view.iv_photo.setImageResource(R.drawable.shop_product_image_placeholder)
            }
        }
        container.addView(view)
        return view
    }

    override fun getCount(): Int {
        return urlList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as ImageView)
    }

}
