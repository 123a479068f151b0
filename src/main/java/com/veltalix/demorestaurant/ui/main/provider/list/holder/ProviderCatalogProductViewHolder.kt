/*
 * Renders one catalog product row: name, type description, photo with rounded top corners, badge,
 * and a price built as a styled span, and wires the cart controls. Everything it needs beyond the
 * Product comes from the ProductCatalogListener given through bindClickListener: stock, whether
 * more may be added, profile currency and provider image format. So bindClickListener should run
 * before bind, or stock and limit checks fall back to permissive defaults and taps reach nobody.
 * Taps either open the product or send an AdapterKeyAction to the listener. The holder never
 * changes the count itself; new counts appear only when it is bound again.
 */
package com.veltalix.demorestaurant.ui.main.provider.list.holder

import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductPhoto
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.ui.base.AdapterKeyAction
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDp
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show

class ProviderCatalogProductViewHolder(itemView: View) :
    BaseViewHolder<Product>(itemView) {

    /**
     * Set only through bindClickListener. While it is null, every null-safe call below falls back
     * to a default: in stock, may add, and "RUB".
     */
    private var listener: ProductCatalogListener? = null
    private var context = itemView.context
    /**
     * Radius for the photo's top-left and top-right corners; GranularRoundedCorners takes
     * top-left, top-right, bottom-right, bottom-left, so the bottom corners stay square.
     */
    private val cornerRadii = getDp(10).toFloat()
    /**
     * A single spinner per holder, reused as the Glide placeholder on every bind and restarted
     * each time.
     */
    private val circularProgressDrawable = CircularProgressDrawable(context)

    /**
     * Muted color for the struck-out regular price in the discount case.
     */
    private var secondaryColor = getColorFromAttr(context, R.attr.content_stroke)
    /**
     * Absolute pixel size applied to the out-of-stock text and to the regular price after a
     * discount.
     */
    private var textSizeDefault = context.resources.getDimensionPixelSize(R.dimen.font_size_medium)
    /**
     * Evaluated at construction, before bindClickListener can run, so listener is null here and
     * the symbol starts from "RUB"; bind refreshes it from the profile.
     */
    private var currency = BusinessUtils.getCurrencySymbol(
        context = context,
        currency = listener?.profile?.balanceCurrency ?: "RUB",
    )

    init {
        circularProgressDrawable.setColorSchemeColors(getColorFromAttr(context, R.attr.accent_bg))
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
    }

    override fun bind(data: IHasId) {
        val product = data as Product

        // Recomputed on every bind, so the symbol follows the profile's balance currency once a
        // listener is set.
        currency = BusinessUtils.getCurrencySymbol(
            context = context,
            currency = listener?.profile?.balanceCurrency ?: "RUB",
        )

        with(itemView) {

            // Captured once per bind and used by the plus handler below, so a changed limit takes
            // effect only after the row is rebound.
            val isAllowToAddQuantity = listener?.isAllowToAddQuantity(product) ?: true

            // A missing or non-numeric typeCost becomes 0.0 before rounding.
            val price = RoundUtils.roundPrice(product.typeCost?.toDoubleOrNull() ?: 0.0)

            // Out of stock is checked first, so it overrides any discount. With no listener the
            // comparison to false fails and the price is shown instead.
            val priceSpanned: SpannableString = when {
                listener?.isProductInStock(product) == false -> {
                    SpannableString(context.getString(R.string.absent)).also {
                        it.setSpan(
                            AbsoluteSizeSpan(textSizeDefault),
                            0,
                            it.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                }
                product.typeCostDiscount != null -> {
                    val costDiscount =
                        RoundUtils.roundPrice(product.typeCostDiscount?.toDoubleOrNull() ?: 0.0)
                    // Discounted price first, then the regular price smaller, muted and struck out
                    val str = "$costDiscount $currency $price $currency"
                    // Example: costDiscount 90, price 120 and a one-character symbol c give str
                    // "90 c 120 c" (length 10). All three spans start at "90 c".length + 1 = 5 and
                    // cover "120 c", skipping the separating space.
                    SpannableString(str).also {
                        it.setSpan(
                            AbsoluteSizeSpan(textSizeDefault),
                            "$costDiscount $currency".length + 1,
                            str.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                        it.setSpan(
                            ForegroundColorSpan(secondaryColor),
                            "$costDiscount $currency".length + 1,
                            str.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE,
                        )
                        it.setSpan(
                            StrikethroughSpan(),
                            "$costDiscount $currency".length + 1,
                            str.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                }
                else -> {
                    SpannableString("$price $currency")
                }

            }


            val quantityInCart = product.count

            // The selected-count label is hidden on every bind; the cart count is shown in
            // tv_count instead.
            findViewById<TextView>(R.id.tv_cat_product_selected_count).hide()

            if (!product.typeDescription.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_cat_product_price_def_type).text =
                    product.typeDescription
                findViewById<TextView>(R.id.tv_cat_product_price_def_type).show()
            } else {
                findViewById<TextView>(R.id.tv_cat_product_price_def_type).hide()
            }
            findViewById<TextView>(R.id.tv_cat_product_name).text = product.name
            findViewById<View>(R.id.view_count).visibility = View.VISIBLE
            // A count above 0 shows the stepper and hides the price button; exactly 0 shows the
            // button; a negative count hides both.
            findViewById<LinearLayout>(R.id.layout_count).visibility =
                if (quantityInCart > 0) View.VISIBLE else View.GONE
            findViewById<Button>(R.id.layout_button).visibility =
                if (quantityInCart == 0) View.VISIBLE else View.GONE
            findViewById<Button>(R.id.layout_button).text = priceSpanned
            findViewById<TextView>(R.id.tv_count).text = quantityInCart.toString()
            findViewById<ImageButton>(R.id.btn_plus).isEnabled = isAllowToAddQuantity
            findViewById<ImageButton>(R.id.btn_plus).setOnClickListener {
                // Disabled on the first tap so further taps send nothing. Only the next bind
                // enables it again, from isAllowToAddQuantity.
                findViewById<ImageButton>(R.id.btn_plus).isEnabled = false
                // Products with shouldOpenProductInCatalog are opened through onClickProduct, and
                // only when in stock, rather than counted; the minus and price buttons follow the
                // same rule.
                if (product.shouldOpenProductInCatalog) {
                    if (listener?.isProductInStock(product) == true) listener?.onClickProduct(
                        product,
                        absoluteAdapterPosition,
                    )
                } else {
                    // Uses the value captured at bind, not a fresh check.
                    if (isAllowToAddQuantity) listener?.onKeyPressed(product, AdapterKeyAction.KEY_PLUS)
                }
            }

            findViewById<ImageButton>(R.id.btn_minus).setOnClickListener {
                if (product.shouldOpenProductInCatalog) {
                    if (listener?.isProductInStock(product) == true) listener?.onClickProduct(
                        product,
                        absoluteAdapterPosition,
                    )
                } else {
                    listener?.onKeyPressed(product, AdapterKeyAction.KEY_MINUS)
                }
            }

            findViewById<Button>(R.id.layout_button).setOnClickListener {
                if (product.shouldOpenProductInCatalog) {
                    if (listener?.isProductInStock(product) == true) listener?.onClickProduct(
                        product,
                        absoluteAdapterPosition,
                    )
                } else {
                    listener?.onKeyPressed(product, AdapterKeyAction.KEY_ADD)
                }
            }

            circularProgressDrawable.start()

            // An empty photo string loads the bundled placeholder. A failed load shows
            // R.drawable.placeholder, and the spinner shows while loading.
            GlideApp.with(itemView.context)
                .load(if (product.photo.isNotEmpty()) Uri.parse(product.photo) else R.mipmap.ic_product_placeholder)
                .placeholder(circularProgressDrawable)
                .error(R.drawable.placeholder)
                .apply(
                    RequestOptions().transform(
                        CenterCrop(),
                        GranularRoundedCorners(
                            cornerRadii,
                            cornerRadii,
                            0f,
                            0f,
                        ),
                    ),
                ).into(
                    itemView.findViewById<ImageView>(
                        R.id.iv_photo,
                    ),
                )

            val imageFormat: String? = listener?.provider?.imageFormat
            val constraintLayout: ConstraintLayout.LayoutParams =
                itemView.findViewById<ImageView>(R.id.iv_photo).layoutParams as ConstraintLayout.LayoutParams
            // Any value other than "square", including a missing provider, sets ratio "2" (width
            // twice the height); "1" makes the photo square.
            if (imageFormat == "square") {
                constraintLayout.dimensionRatio = "1"
            } else {
                constraintLayout.dimensionRatio = "2"
            }

            // An unknown or null badge sets resource 0, clearing any badge a recycled holder still
            // shows from an earlier product.
            when (product.badge) {
                "vegetarian" -> itemView.findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.delivery_badge_vegan)
                "popular" -> itemView.findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.delivery_badge_hit)
                "new" -> itemView.findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.delivery_badge_new)
                "halal" -> itemView.findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.delivery_badge_halal)
                "spicy" -> itemView.findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.delivery_badge_hot)
                else -> itemView.findViewById<ImageView>(R.id.iv_badge).setImageResource(0)
            }

            // With items in the cart the price button is gone, so the price moves to this label;
            // otherwise INVISIBLE keeps the label's space in the layout.
            if (quantityInCart > 0) {
                findViewById<TextView>(R.id.tv_cat_product_price).text = priceSpanned
                findViewById<TextView>(R.id.tv_cat_product_price).show()
            } else {
                findViewById<TextView>(R.id.tv_cat_product_price).visibility = View.INVISIBLE
            }

            // Out-of-stock rows are disabled; without a listener the row stays enabled.
            this.isEnabled = listener?.isProductInStock(product) ?: true

            setOnClickListener {
                listener?.onClickProduct(product, position)
            }
        }
    }

    /**
     * Requires a ProductCatalogListener: this plain cast throws for other listener types, whereas
     * the section holder uses a safe cast.
     */
    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener as ProductCatalogListener
    }

    /**
     * Host contract: the row asks isProductInStock and isAllowToAddQuantity on every bind rather
     * than reading stock from Product, and reports taps through onKeyPressed and onClickProduct.
     */
    interface ProductCatalogListener : OnItemClickListener {
        val profile: Profile?
        val currency: String
        val provider: Provider?
        fun onKeyPressed(product: Product, action: AdapterKeyAction)
        fun onClickProduct(product: Product, index: Int)
        fun checkProductPhotos(product: Product): List<ProductPhoto>
        fun checkCartCount(productId: String, tariffId: String?): Int
        fun isProductInStock(product: Product): Boolean
        fun isAllowToAddQuantity(product: Product): Boolean
    }
}
