/*
 * Binds a list of tariff options into rows that show a name, a price, an optional icon and a
 * selection control. Options with a maximum above one get a plus/minus counter, and the rest get
 * an on/off switch. Each change is written straight into the option's selectedCount, and the whole
 * list is then passed to the listener. The four-argument constructor must be used, because binding
 * reads the lateinit context and listener.
 */
package com.veltalix.demorestaurant.ui.dialog.wishes.list

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tariff.TariffOption
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show

import timber.log.Timber

class WishesAdapter() : RecyclerView.Adapter<WishesAdapter.ViewHolder>() {

    /**
     * Holds the selection state itself, since clicks change selectedCount on these same objects.
     */
    private var optionList: List<TariffOption> = emptyList()
    /**
     * Needed only for balanceCurrency, and it is dereferenced with !! whenever a bound option's
     * price is not exactly "0.00".
     */
    private var profile: Profile? = null
    private lateinit var context: Context
    private lateinit var listener: OnWishesUpdatedListener


    constructor(
        context: Context,
        optionList: List<TariffOption>,
        profile: Profile?,
        listener: OnWishesUpdatedListener
    ) : this() {
        this.context = context
        this.optionList = optionList
        this.profile = profile
        this.listener = listener
    }

    /**
     * Swaps both the options and the profile, then redraws every row, because notifyDataSetChanged
     * gives no per-item diff.
     */
    fun setItems(optionList: List<TariffOption>, profile: Profile) {
        this.profile = profile
        this.optionList = optionList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tariff_option, parent, false)
        )
    }

    /**
     * Rows are recycled, so each branch sets both the shown and the hidden control, and it resets
     * or replaces the click listeners.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = optionList[position]

        Timber.d("Option: %s", option)

        holder.itemView.findViewById<TextView>(R.id.tv_name).text = option.name
        holder.itemView.findViewById<TextView>(R.id.tv_price).text = option.price

        // Compares the exact string, so "12.50" becomes "12.50" plus a space and the currency
        // symbol, while only "0.00" shows the free label; "0" would still get a symbol.
        if (option.price != "0.00") {
            holder.itemView.findViewById<TextView>(R.id.tv_price).text =
                option.price + " " + (BusinessUtils.getCurrencySymbol(
                    context,
                    profile!!.balanceCurrency
                ))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_price).text =
                context.resources.getString(R.string.free)

        }

        // Sets the enabled state of plus and minus from the current count before the count text is
        // shown.
        checkCount(holder, option)

        holder.itemView.findViewById<EditText>(R.id.tv_count).setText(option.selectedCount.toString())

        // Any exception from parsing or loading the logo is printed, and the rest of the row still
        // binds.
        try {
            if (option.logo != null) {
                GlideApp.with(holder.itemView.context).load(Uri.parse(option.logo))
                    .placeholder(R.drawable.plholder_tariff)
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_icon))
                holder.itemView.findViewById<ImageView>(R.id.iv_icon).show()
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_icon).hide()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Takes the counter path only when more than one item may be chosen, so a max of 1 or 0
        // gets the switch.
        if (option.maxItemCount > 1) {
            holder.itemView.findViewById<LinearLayout>(R.id.layout_count).show()
            holder.itemView.findViewById<SwitchCompat>(R.id.sw_status).hide()
            // Drops a row-level toggle that may be left over from a switch-style option bound
            // earlier to this recycled view.
            holder.itemView.setOnClickListener(null)
            holder.itemView.findViewById<ImageButton>(R.id.btn_minus).setOnClickListener {

                // Stops the count from going below zero; at zero, the field is just reset to "0".
                if (option.selectedCount > 0) {

                    holder.itemView.findViewById<EditText>(R.id.tv_count)
                        .setText((option.selectedCount - 1).toString())
                    // Position and option are captured at bind time, so optionList[position] is
                    // the same object as option here.
                    optionList[position].selectedCount = optionList[position].selectedCount - 1

                    checkCount(holder, option)
                    listener.onWishesUpdated(optionList)


                } else {
                    holder.itemView.findViewById<EditText>(R.id.tv_count).setText("0")
                }
            }

            holder.itemView.findViewById<ImageButton>(R.id.btn_plus).setOnClickListener {


                // For example, with a max of 3, a tap at 2 shows 3, and checkCount then disables
                // plus.
                if (option.selectedCount < option.maxItemCount) {

                    holder.itemView.findViewById<EditText>(R.id.tv_count)
                        .setText((option.selectedCount + 1).toString())
                    optionList[position].selectedCount = optionList[position].selectedCount + 1
                    checkCount(holder, option)

                    listener.onWishesUpdated(optionList)
                }
            }
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.layout_count).hide()
            holder.itemView.findViewById<SwitchCompat>(R.id.sw_status).show()
            // Any count other than zero shows as on, so a count of 2 from earlier data still reads
            // as checked.
            holder.itemView.findViewById<SwitchCompat>(R.id.sw_status).isChecked =
                option.selectedCount != 0

            // Tapping anywhere on the row flips the switch, then stores 1 for on or 0 for off, and
            // reports the list.
            holder.itemView.setOnClickListener {
                Timber.d("Option: %s", option)


                holder.itemView.findViewById<SwitchCompat>(R.id.sw_status).isChecked =
                    !holder.itemView.findViewById<SwitchCompat>(R.id.sw_status).isChecked

                option.selectedCount =
                    if (holder.itemView.findViewById<SwitchCompat>(R.id.sw_status).isChecked) 1 else 0

                listener.onWishesUpdated(optionList)
            }
        }


    }

    /**
     * Disables plus when the count equals the max and disables minus at zero; both branches set
     * the same drawable, so only the enabled state differs.
     */
    private fun checkCount(holder: ViewHolder, option: TariffOption) {
        if (option.selectedCount == option.maxItemCount) {
            (holder.itemView.findViewById<ImageButton>(R.id.btn_plus)).setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.plus_option
                )
            )
            holder.itemView.findViewById<ImageButton>(R.id.btn_plus).isEnabled = false

        } else {
            (holder.itemView.findViewById<ImageButton>(R.id.btn_plus)).setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.plus_option
                )
            )
            holder.itemView.findViewById<ImageButton>(R.id.btn_plus).isEnabled = true
        }

        if (option.selectedCount == 0) {
            (holder.itemView.findViewById<ImageButton>(R.id.btn_minus))
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.minus_option
                    )
                )
            holder.itemView.findViewById<ImageButton>(R.id.btn_minus).isEnabled = false

        } else {
            (holder.itemView.findViewById<ImageButton>(R.id.btn_minus))
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.minus_option
                    )
                )
            holder.itemView.findViewById<ImageButton>(R.id.btn_minus).isEnabled = true
        }
    }

    override fun getItemCount() = optionList.size


    /**
     * Keeps no view references, so every lookup above goes through findViewById on each bind and
     * click.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Gets the full option list rather than the changed item, so receivers read every
     * selectedCount themselves.
     */
    interface OnWishesUpdatedListener {
        fun onWishesUpdated(optionList: List<TariffOption>)
    }
}
