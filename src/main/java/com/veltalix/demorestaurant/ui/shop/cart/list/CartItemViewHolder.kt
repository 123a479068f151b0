/*
 * Binds one cart line to its row view: name, quantity, a price text that can show a discounted
 * price above a smaller struck-through full price, variant and option labels, the product image,
 * and plus/minus buttons. Everything that needs catalogue data, such as the product lookup, type
 * names, additive names and costs, and the currency, is requested from the click listener, which
 * must implement the nested callback interface. bindClickListener has to run before bind;
 * otherwise the row falls back to defaults: zero additive cost, enabled buttons and no variant or
 * option lookups.
 */
package com.veltalix.demorestaurant.ui.shop.cart.list

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.ui.base.AdapterKeyAction
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.ui.DebouncingClickListener
import com.veltalix.demorestaurant.util.ui.hide

class CartItemViewHolder(itemView: View) : BaseViewHolder<CartItem>(itemView) {
    /**
     * Pixel size read once per holder and used for the full price under a discount.
     */
    private val smallTextSize =
        itemView.context.resources.getDimensionPixelSize(R.dimen.font_size_small)

    /**
     * Set only by bindClickListener and null until then.
     */
    private var listener: OnCartItemClick? = null

    /**
     * Callbacks the row uses both to report taps and to fetch catalogue data it does not hold
     * itself.
     */
    interface OnCartItemClick : OnItemClickListener {
        /**
         * The returned Boolean becomes the enabled state of the tapped button.
         */
        fun onKeyPressed(cartItem: CartItem, action: AdapterKeyAction): Boolean
        fun onCartClickedClick(cartItem: CartItem, index: Int)
        fun isAllowToAddQuantity(cartItem: CartItem): Boolean
        fun getProduct(productId: String): Product?
        fun getProductTypeName(productId: String, typeIdArr: String?): String?
        fun getCheckedAdditiveNames(productId: String, tariffId: String, sectionId: String?): String?
        fun getAdditiveCost(productId: String, tariffId: String, sectionId: String?): Double
        fun getCurrency(): String?
    }

    /**
     * The cast throws ClassCastException if the adapter passes anything other than a CartItem.
     */
    override fun bind(data: IHasId) {
        data as CartItem

        itemView.apply {
            val cost: String
            val currency = listener?.getCurrency()

            // Additive cost is looked up only once the section is initialized; tariffId must then
            // be non-null, or the !! throws.
            val additiveCost: Double =
                if (!data.isSectionInitialized() || listener == null) 0.0
                else listener!!.getAdditiveCost(data.productId, data.tariffId!!, data.sectionId)

            // The discounted price includes the same additive cost as the full price; for example,
            // a discount of 8.0 plus 2.0 of additives gives the rounded value of 10.0 followed by
            // the currency.
            val priceWithDiscount: String? =
                if (data.priceWithDiscount == null) null
                else "${RoundUtils.roundPrice((data.priceWithDiscount?.toDouble() ?: 0.0) + additiveCost)} $currency"

            val price = "${RoundUtils.roundPrice((data.price.toDouble() + additiveCost))} $currency"

            // Two lines are shown only when a discount exists and differs from the price; an equal
            // discount shows the full price alone.
            cost = if (data.priceWithDiscount != null && data.priceWithDiscount != data.price)
                "$priceWithDiscount\n$price"
            else price

            val spannableString = SpannableString(cost)

            // Everything after the discounted price is the smaller, struck-through full price
            priceWithDiscount?.let { withDiscount ->
                spannableString.apply {
                    // Spans start at the discounted text's length, which is the newline, and run
                    // to the end; when the discount equals the price, cost has that same length,
                    // so the spans cover nothing.
                    setSpan(
                        AbsoluteSizeSpan(smallTextSize),
                        withDiscount.length,
                        spannableString.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )

                    setSpan(
                        StrikethroughSpan(),
                        withDiscount.length,
                        spannableString.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }

            findViewById<TextView>(R.id.tv_cost).text = spannableString
            findViewById<TextView>(R.id.tv_name).text = data.productName
            findViewById<TextView>(R.id.tv_count).text = data.quantity.toString()

            // This first guess from sectionId is overridden below whenever the section is
            // initialized.
            findViewById<TextView>(R.id.tv_variant).visibility =
                if (data.sectionId != "0") View.VISIBLE else View.GONE

            if (data.additiveIds.isEmpty())
                findViewById<TextView>(R.id.tv_option).hide()

            // Without a listener the plus button defaults to enabled.
            findViewById<ImageButton>(R.id.btn_plus).isEnabled = listener?.isAllowToAddQuantity(data) ?: true

            if (data.isSectionInitialized()) {
                listener?.getProduct(data.productId)?.let {

                    val typeName: String? =
                        listener?.getProductTypeName(it.productId, data.typeId)

                    findViewById<TextView>(R.id.tv_variant).text = typeName
                    findViewById<TextView>(R.id.tv_variant).visibility =
                        if (!typeName.isNullOrEmpty()) View.VISIBLE else View.GONE

                    // The cart line's first image wins; the catalogue photo is the fallback.
                    val imageUrl: String =
                        if (data.images.isNotEmpty()) data.images[0] else it.photo

                    // The image is center-cropped, then all four corners are rounded by 16.
                    bindImage(
                        viewHolder = findViewById<ImageView>(R.id.product_image),
                        uri = imageUrl,
                        requestOptions = RequestOptions().transform(
                            CenterCrop(),
                            GranularRoundedCorners(16f, 16f, 16f, 16f)
                        )
                    )

                    // The tariffId !! and the listener call can throw; failures are reported and
                    // printed so the rest of the row still binds.
                    try {
                        val options: String? = listener?.getCheckedAdditiveNames(
                            it.productId,
                            data.tariffId!!,
                            data.sectionId
                        )

                        // A null result leaves the option label as set above, while an empty
                        // string hides it.
                        options?.let { names ->
                            if (names.isNotEmpty())
                                findViewById<TextView>(R.id.tv_option).text = names

                            findViewById<TextView>(R.id.tv_option).visibility =
                                if (names.isNotEmpty()) View.VISIBLE else View.GONE
                        }

                    } catch (e: Exception) {
                        ErrorUtils.reportException(e)
                        e.printStackTrace()
                    }
                }
            } else {
                findViewById<TextView>(R.id.tv_variant).hide()
                findViewById<TextView>(R.id.tv_option).hide()
            }

            // Re-enabled on every bind because a previous press may have disabled it.
            findViewById<ImageButton>(R.id.btn_minus).isEnabled = true

            // Each press hands the action to the listener and uses its answer as the button's
            // enabled state; with no listener the button stays enabled.
            findViewById<ImageButton>(R.id.btn_minus).setOnClickListener {
                findViewById<ImageButton>(R.id.btn_minus).isEnabled =
                    listener?.onKeyPressed(
                        cartItem = data,
                        action = AdapterKeyAction.KEY_MINUS
                    ) ?: true
            }

            findViewById<ImageButton>(R.id.btn_plus).setOnClickListener {
                findViewById<ImageButton>(R.id.btn_plus).isEnabled =
                    listener?.onKeyPressed(
                        cartItem = data,
                        action = AdapterKeyAction.KEY_PLUS
                    ) ?: true
            }

            // Row taps are debounced with a 1000 ms window and report the position read at click
            // time, not at bind time.
            setOnClickListener(object : DebouncingClickListener(1000L) {
                override fun doClick(v: View) {
                    listener?.onCartClickedClick(data, absoluteAdapterPosition)
                }
            })
        }
    }

    /**
     * The cast fails with an exception if the listener does not implement OnCartItemClick, and a
     * null argument also fails because the target type is non-null.
     */
    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener as OnCartItemClick
    }
}
