/*
 * Shows tariffs as small cards with a name, an optional price and an icon loaded by Glide. Tariffs
 * of the fake type get shimmer placeholders, and the selected tariff gets a frame and bold text.
 * The full constructor resolves theme colors once, and items are later replaced wholesale by
 * setItems or through a computed diff in updateItems. Each bind applies the selection style, then
 * the text and icon, then the name layout, and finally clears leftover shimmer for real tariffs.
 */
package com.veltalix.demorestaurant.ui.main.taxi.list

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.ui.main.taxi.list.diff.TariffDiffCallback
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show

import kotlinx.android.synthetic.main.item_tariff_small.view.*

class TariffAdapter : RecyclerView.Adapter<TariffAdapter.ViewHolder> {

    var tariffList: MutableList<Tariff> = ArrayList()

    constructor()

    // Appended after the price with a space, so a price of "250" with currency "EUR" gives "250
    // EUR".
    var currency = ""

    private var listener : TariffSelectedListener? = null

    private var circularProgressDrawable: CircularProgressDrawable? = null

    private var primaryColor:Int = 0
    private var secondaryColor:Int = 0
    private var strokeSecondaryColor:Int = 0
    private var textSizeSmall:Int = 0
    private var textSizeDefault:Int = 0

    // For tariff types in this list, the cost text is left blank whatever their price.
    private val dontShowPredvPrice = arrayOf(Tariff.TARIFF_TYPE_SHOP, Tariff.TARIFF_TYPE_LINK,
        Tariff.TARIFF_TYPE_QUANTITATIVE, Tariff.TARIFF_TYPE_BOAT)

    // Reads three theme attributes into colors, falling back to textColorBlack when an attribute
    // is missing. Recycling the typed array in finally releases it even if a color lookup throws.
    constructor(context: Context, tariffList: List<Tariff>, listener: TariffSelectedListener){
        this.tariffList = tariffList.toMutableList()
        this.listener = listener

        val attrs = intArrayOf(R.attr.content_text, R.attr.content_stroke, R.attr.content_stroke2)
        var ta = context.obtainStyledAttributes(attrs)

        try{
            primaryColor = ResourcesCompat.getColor(context.resources, ta.getResourceId(0, R.color.textColorBlack),context.theme)
            secondaryColor = ResourcesCompat.getColor(context.resources, ta.getResourceId(1, R.color.textColorBlack),context.theme)
            strokeSecondaryColor = ResourcesCompat.getColor(context.resources, ta.getResourceId(2, R.color.textColorBlack),context.theme)
        }
        finally {
            ta.recycle()
        }
        textSizeSmall = context.resources.getDimensionPixelSize(R.dimen.font_size_small)
        textSizeDefault = context.resources.getDimensionPixelSize(R.dimen.font_size_medium)

    }

    fun setItems(tariffList: List<Tariff>){
        this.tariffList.clear()
        this.tariffList = tariffList.toMutableList()
        notifyDataSetChanged()
    }

    fun updateItems(tariffList: List<Tariff>) {
        // Diffs the current items against the new list with move detection and dispatches the
        // granular changes. It then stores a copy of the new list, so later binds read the new
        // items.
        val diffCallback = TariffDiffCallback(this.tariffList, tariffList)
        val diffResult = DiffUtil.calculateDiff(diffCallback, true)

        diffResult.dispatchUpdatesTo(this)
        this.tariffList = tariffList.toMutableList()

    }

    interface TariffSelectedListener{
        fun onTariffSelected(selectedTariff: Tariff, position: Int)
        val selectedTariff: Tariff
        val addressSize: Int
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Recycled holders keep styles from earlier binds, so each branch sets every property it
    // touches. Fake tariffs get the shimmer animation and shimmer backgrounds. Selected real
    // tariffs get the frame, bold primary-colored text and a visible info icon; other real tariffs
    // get no frame, normal secondary-colored text and an invisible info icon.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tariff = tariffList[position]
        val context = holder.itemView.context

        if (tariff.tariffType == Tariff.TARIFF_TYPE_FAKE){
            holder.itemView.shimmer.startShimmerAnimation()
            holder.itemView.tv_name.background = ResourcesCompat.getDrawable(context.resources, R.drawable.bg_shimmer, context.theme)
            holder.itemView.tv_cost.background = ResourcesCompat.getDrawable(context.resources, R.drawable.bg_shimmer, context.theme)

        } else{
            if (tariff.isSelected){
                holder.itemView.shimmer.background = ResourcesCompat.getDrawable(context.resources, R.drawable.frame, context.theme)
                holder.itemView.tv_name.setTypeface(null, Typeface.BOLD)
                holder.itemView.tv_name.setTextColor(primaryColor)
                holder.itemView.tv_cost.setTypeface(Typeface.DEFAULT_BOLD)
                holder.itemView.tv_cost.setTextColor(primaryColor)

                holder.itemView.iv_info.show()
            } else{
                holder.itemView.shimmer.background = null
                holder.itemView.tv_name.setTypeface(null, Typeface.NORMAL)
                holder.itemView.tv_name.setTextColor(secondaryColor)

                holder.itemView.tv_cost.setTypeface(null, Typeface.NORMAL)
                holder.itemView.tv_cost.setTextColor(secondaryColor)

                holder.itemView.iv_info.visibility = View.INVISIBLE
            }
        }

        showTariff(tariff, holder)
        showDiscountValue(tariff, holder)
        setupBackgroundShimmer(tariff, holder)

        /**
         * The listener receives the position captured at this bind.
         */
        holder.itemView.setOnClickListener { listener?.onTariffSelected(tariff, position)  }

    }

    // For real tariffs, removes the shimmer backgrounds and stops a running animation that an
    // earlier fake bind may have left on this recycled row.
    private fun setupBackgroundShimmer(tariff: Tariff, holder: ViewHolder) {
        if (tariff.tariffType != Tariff.TARIFF_TYPE_FAKE){
            holder.itemView.tv_name.background = null

            if (holder.itemView.shimmer.isAnimationStarted) holder.itemView.shimmer.stopShimmerAnimation()

            holder.itemView.tv_cost.background = null
        }
    }

    private fun showTariff(tariff: Tariff, holder: ViewHolder) {
        holder.itemView.iv_logo.background = null

        holder.itemView.tv_name.text = tariff.tariffName
        // The cost is empty when the type is in dontShowPredvPrice or the price is null or empty.
        holder.itemView.tv_cost.text = if (tariff.tariffType in dontShowPredvPrice || tariff.predvPrice.isNullOrEmpty()) "" else "${tariff.predvPrice} $currency"

        // Shows the shared spinner while the icon loads, and plholder_tariff if loading fails.
        GlideApp.with(holder.itemView.context)
            .load(Uri.parse(tariff.tariffIcon))
            .placeholder(circularProgressDrawable)
            .error(R.drawable.plholder_tariff)
            .into(holder.itemView.iv_logo)

    }

    // Runs after showTariff, so the cost set there is always hidden and the name always takes
    // exactly two centered lines.
    private fun showDiscountValue(tariff: Tariff, holder: ViewHolder) {
        holder.itemView.tv_cost.hide()
        holder.itemView.tv_name.minLines = 2
        holder.itemView.tv_name.maxLines = 2
        holder.itemView.tv_name.gravity = Gravity.CENTER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        // Each new holder replaces the shared spinner, so binds use whichever one was created
        // last.
        circularProgressDrawable = CircularProgressDrawable(context)
        circularProgressDrawable?.setColorSchemeColors(parent.context.getColorFromAttr(R.attr.accent_bg))
        circularProgressDrawable?.strokeWidth = 5f
        circularProgressDrawable?.centerRadius = 30f
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_tariff_small, parent, false)
        return ViewHolder(itemView)

    }

    override fun getItemCount(): Int {
        return tariffList.size
    }
}
