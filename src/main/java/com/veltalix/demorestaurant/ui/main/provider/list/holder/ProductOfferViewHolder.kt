/*
 * Binds a catalog product into a row with its name, an optional variant line, a photo and an
 * add-to-cart button whose look depends on the listener. The price is built as a SpannableString
 * in one of three forms: "absent" when the product is out of stock; the discounted price followed
 * by the regular price in a different size and color, struck through; or the plain price. Stock
 * status, whether the product can be added and the profile's currency all come from the
 * ProductCatalogListener set through bindClickListener. With no such listener, the row shows a
 * priced, addable product using the symbol for "RUB". Colors and sizes are resolved once, in init.
 */
package com.veltalix.demorestaurant.ui.main.provider.list.holder

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDrawableCompat

class ProductOfferViewHolder(itemView: View) : BaseViewHolder<Product>(itemView) {

    /**
     * Only a ProductCatalogListener is kept. Any other OnItemClickListener becomes null, which
     * turns off clicks and falls back to the default stock and add results.
     */
    private var listener: ProductCatalogListener? = null

    private var context = itemView.context
    private val circularProgressDrawable = CircularProgressDrawable(context)

    private var secondaryColor: Int = 0
    private var currency: String? = null
    private var textSizeSmall: Int = 0
    private var textSizeDefault: Int = 0

    /**
     * Theme colors and dimension sizes are resolved once per holder from its context and reused on
     * every bind.
     */
    init {
        secondaryColor = context.getColorFromAttr(R.attr.content_stroke)
        textSizeSmall = context.resources.getDimensionPixelSize(R.dimen.font_size_small)
        textSizeDefault = context.resources.getDimensionPixelSize(R.dimen.font_size_medium)

        circularProgressDrawable.apply {
            setColorSchemeColors(context.getColorFromAttr(R.attr.accent_bg))
            strokeWidth = 5f
            centerRadius = 30f
        }
    }

    override fun bind(data: IHasId) {
        val product = data as Product

        // Read again on every bind, so the row uses the profile's current balance currency. Falls
        // back to "RUB" when there is no listener, no profile or no currency.
        currency =
            BusinessUtils.getCurrencySymbol(
                context,
                listener?.profile?.balanceCurrency
                    ?: "RUB"
            )
        itemView.findViewById<TextView>(R.id.tv_name).text = product.name
        itemView.findViewById<TextView>(R.id.tv_variant).text = product.typeDescription
        itemView.findViewById<TextView>(R.id.tv_variant).isVisible = !product.typeDescription.isNullOrEmpty()

        val isAllowToAddQuantity = listener?.isAllowToAddQuantity(product) ?: true
        // A missing or non-numeric typeCost becomes 0.0 before rounding instead of throwing.
        val price = RoundUtils.roundPrice(product.typeCost?.toDoubleOrNull() ?: 0.0)
        // Only an explicit false from isProductInStock shows the absent label. A missing listener
        // counts as in stock.
        val priceString = if (listener?.isProductInStock(product)?.not() == true) {
            SpannableString(itemView.context.getString(R.string.absent)).apply {
                setSpan(
                    AbsoluteSizeSpan(textSizeDefault),
                    0,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            if (product.typeCostDiscount != null) {
                val discount = RoundUtils.roundPrice(product.typeCostDiscount?.toDoubleOrNull() ?: 0.0)
                // Example: if discount renders as 90, price as 100 and the currency as ₽, the text
                // is "90 ₽ 100 ₽". startSpan is 4 + 1 = 5, so all three spans cover only "100 ₽",
                // the regular price.
                val text = "$discount $currency $price $currency"
                val startSpan = ("$discount $currency").length + 1
                SpannableString(text).apply {
                    setSpan(
                        AbsoluteSizeSpan(textSizeDefault),
                        startSpan,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        ForegroundColorSpan(secondaryColor),
                        startSpan,
                        length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    setSpan(
                        StrikethroughSpan(),
                        startSpan,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } else {
                // Without a discount, the text carries no spans and keeps the button's own size
                // and color.
                SpannableString("$price $currency")
            }
        }

        circularProgressDrawable.start()

        val imageOptions = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(10))
        bindImage(itemView.findViewById<ImageView>(R.id.product_image), product.photo, imageOptions)

        // An addable product shows the price as centered caps on a gray background. Otherwise the
        // button shows the already-added label with a stroked icon at the start and no background.
        itemView.findViewById<Button>(R.id.button_add_to_cart).apply {
            isAllCaps = isAllowToAddQuantity
            if (isAllowToAddQuantity) {
                gravity = Gravity.CENTER
                setCompoundDrawablesRelative(null, null, null, null)
                background = context.getDrawableCompat(R.drawable.bg_gray_button)
                text = priceString
            } else {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    context.getDrawableCompat(R.drawable.select_stroked),
                    null, null, null
                )
                background = null
                text = context.getString(R.string.already_added)
            }
        }

        // The click reports the product in every state, including already added; what happens next
        // is up to the listener.
        itemView.findViewById<Button>(R.id.button_add_to_cart).setOnClickListener {
            listener?.onItemClick(product)
        }
    }

    /**
     * A safe cast, so a listener of any other type leaves this field null rather than throwing.
     */
    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener as? ProductCatalogListener
    }

    /**
     * Extends the plain item click with the data a product row needs to choose its state. This
     * holder reads only profile, isAllowToAddQuantity and isProductInStock.
     */
    interface ProductCatalogListener : OnItemClickListener {
        val provider : Provider?
        val currency : String?
        val profile: Profile?
        fun isAllowToAddQuantity(product: Product): Boolean
        fun isProductInStock(product: Product): Boolean
    }
}
