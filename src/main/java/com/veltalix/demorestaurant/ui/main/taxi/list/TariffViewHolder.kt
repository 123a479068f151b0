/*
 * Binds one tariff to a list row, either as a shimmering placeholder or as a filled card showing
 * the name, cost text and icon, with click handling. The holder receives its
 * TariffSelectionListener through bindClickListener. It then reads the item count and currency
 * from that listener on each bind. The cost is built as a SpannableString, and its layout depends
 * on whether the estimated price equals the undiscounted total and whether the tariff is selected.
 * The icon is loaded with Glide, using a spinner drawable created once per holder.
 */
package com.veltalix.demorestaurant.ui.main.taxi.list

import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.facebook.shimmer.ShimmerFrameLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.show

class TariffViewHolder(itemView: View) : BaseViewHolder<Tariff>(itemView) {

    /**
     * Created once in init and reused as the Glide placeholder for every bind of this holder.
     */
    private val circularProgressDrawable: CircularProgressDrawable
    private var listener: TariffSelectionListener? = null
    /**
     * Fallback currency for bind; the listener is still null when init computes it, so it holds
     * "---".
     */
    private val currency: String
    /**
     * Pixel sizes read once from dimens: the small size is for the struck-out total, the normal
     * size for the main price.
     */
    private var textSizeSmall: Int
    private var textSizeNormal: Int

    init {
        circularProgressDrawable = CircularProgressDrawable(itemView.context)
        circularProgressDrawable.setColorSchemeColors(itemView.context.getColorFromAttr(R.attr.accent_bg))
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        currency = listener?.getCurrency() ?: "---"
        textSizeSmall = itemView.resources.getDimensionPixelSize(R.dimen.font_size_small)
        textSizeNormal = itemView.resources.getDimensionPixelSize(R.dimen.font_size_medium)
    }

    /**
     * Any IHasId other than a Tariff makes this cast throw.
     */
    override fun bind(data: IHasId) {
        val tariff = data as Tariff

        // FAKE tariffs show only the skeleton, and all other tariffs show only the real layout.
        itemView.findViewById<View>(R.id.skeleton).visibility = if (tariff.tariffType == Tariff.TARIFF_TYPE_FAKE) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.layout).visibility = if (tariff.tariffType == Tariff.TARIFF_TYPE_FAKE) View.GONE else View.VISIBLE
        // Shimmer runs only while the skeleton is visible, and it is stopped when the holder is
        // reused for a real tariff.
        if (tariff.tariffType == Tariff.TARIFF_TYPE_FAKE) {
            (itemView.findViewById<View>(R.id.skeleton) as ShimmerFrameLayout).startShimmerAnimation()
        } else {
            (itemView.findViewById<View>(R.id.skeleton) as ShimmerFrameLayout).stopShimmerAnimation()
            // Without a listener the count defaults to 1, which keeps the "~" prefix even for
            // fixed tariffs.
            val itemCount = listener?.getItemCount() ?: 1
            // The listener's currency is used if present; a null from it, or no listener, falls
            // back to the field.
            val currency = listener?.getCurrency() ?: currency

            itemView.findViewById<TextView>(R.id.tv_name).text = tariff.tariffName

            // A null price is treated like an empty one, and both clear the cost text.
            val predvPrice = tariff.predvPrice ?: ""
            if (predvPrice.isNotEmpty()) {
                // The "~" prefix is kept unless the tariff is fixed and the list holds more than
                // one item; for example, isFix with 3 items gives no prefix.
                val prefixCost = if (!tariff.isFix || itemCount <= 1) {
                    prefixCost
                } else {
                    ""
                }

                // When the estimated price equals the undiscounted price, one string is shown at
                // normal size; for example, "~450 $" gets a span over all 6 characters.
                val s: SpannableString = if (predvPrice == tariff.summaryCostNoDiscount) {
                    SpannableString("$prefixCost$predvPrice $currency").apply {
                        setSpan(AbsoluteSizeSpan(textSizeNormal), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                } else {
                    // Selected with a discount: "~450$ 500$". Both spans start at the length of
                    // "~450$ " (6) and end at 10, so only "500$" is small and struck through.
                    if (tariff.isSelected) {
                        SpannableString("$prefixCost$predvPrice$currency ${tariff.summaryCostNoDiscount}$currency").apply {
                            setSpan(
                                    AbsoluteSizeSpan(textSizeSmall),
                                    "$prefixCost$predvPrice$currency ".length,
                                    length,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            setSpan(
                                    StrikethroughSpan(),
                                    "$prefixCost$predvPrice$currency ".length,
                                    length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    } else {
                        // Unselected with a discount, only the price is shown, without the prefix;
                        // for example, "450 $".
                        SpannableString("$predvPrice $currency")
                    }.apply {
                        // Runs on whichever string the inner if produced, covering 0 to the length
                        // of "$predvPrice $currency" (5 for "450 $").
                        setSpan(
                                AbsoluteSizeSpan(textSizeNormal),
                                0,
                                "$predvPrice $currency".length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
                itemView.findViewById<TextView>(R.id.tv_cost).text = s
                // show is called only when there is a price; the empty branch just clears the
                // text.
                itemView.findViewById<TextView>(R.id.tv_cost).show()
            } else {
                itemView.findViewById<TextView>(R.id.tv_cost).text = ""
            }

            // Glide shows the spinner while loading and shows plholder_tariff if the load fails.
            GlideApp
                    .with(itemView.context)
                    .load(Uri.parse(tariff.tariffIcon))
                    .placeholder(circularProgressDrawable)
                    .error(R.drawable.plholder_tariff)
                    .into(itemView.findViewById<ImageView>(R.id.iv_logo))

            // Set again on every bind, so a click reports the tariff currently bound rather than
            // one from an earlier use of this recycled holder.
            itemView.setOnClickListener {
                listener?.onItemClick(tariff)
            }
        }
    }

    /**
     * Must be given a TariffSelectionListener; a null or any other listener type makes the cast
     * throw.
     */
    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener as TariffSelectionListener
    }

    companion object {
        private val dontShowPredvPrice = arrayOf(
                Tariff.TARIFF_TYPE_SHOP,
                Tariff.TARIFF_TYPE_LINK,
                Tariff.TARIFF_TYPE_QUANTITATIVE,
                Tariff.TARIFF_TYPE_BOAT
        )

        private val prefixCost = "~"
    }

    /**
     * Implemented by the owner of the list; bind reads getItemCount and getCurrency from it and
     * forwards clicks through onItemClick.
     */
    interface TariffSelectionListener : OnItemClickListener {
        fun getItemCount(): Int
        fun getSelectedTariff(): Tariff?
        fun getProfile(): Profile?
        fun getCurrency(): String?
    }
}
