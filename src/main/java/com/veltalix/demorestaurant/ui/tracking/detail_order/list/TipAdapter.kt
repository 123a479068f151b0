/*
 * A RecyclerView adapter that shows tip options as checkable text rows, each a WorkerTipsType
 * paired with an amount, labelled with a currency symbol for MONEY tips or a percent sign
 * otherwise. A boolean array parallel to the tip list holds check state. Tapping a row resets
 * every state, toggles that row, redraws and tells the listener. getCheckedItem reads the same
 * array to return the selected pair or null.
 */
package com.veltalix.demorestaurant.ui.tracking.detail_order.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.order.WorkerTipsType
import com.veltalix.demorestaurant.util.business.BusinessUtils

class TipAdapter() : RecyclerView.Adapter<TipAdapter.ViewHolder>() {

    private var tipList: List<Pair<WorkerTipsType, Float>> = listOf()
    /**
     * Read at bind time and passed to BusinessUtils.getCurrencySymbol only for MONEY tips.
     */
    var currency: String = ""

    /**
     * One entry per tipList index, with at most one true. It stays empty with the no-argument
     * constructor, because only the secondary constructor calls clearCheckState.
     */
    private var checkedList = arrayOfNulls<Boolean>(0)

    private var listener: TipListener? = null

    constructor(tipList: List<Pair<WorkerTipsType, Float>>, listener: TipListener) : this() {
        this.tipList = tipList
        this.listener = listener

        // Sizes the check array to the tip list so that bind and click indices line up.
        clearCheckState()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder =
        LayoutInflater.from(viewGroup.context).inflate(R.layout.item_worker_tips, viewGroup, false)
            .let { ViewHolder(it) }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val item = tipList[position]
            val symbol = if (item.first == WorkerTipsType.MONEY)
                BusinessUtils.getCurrencySymbol(viewHolder.itemView.context, currency)
            else "%"

            viewHolder.itemView.findViewById<CheckedTextView>(R.id.tv_worker_tip).text =
                viewHolder.itemView.context.getString(
                    R.string.tip_selector_percent,
                    format(item.second ?: 0f),
                    symbol
                )

            viewHolder.itemView.findViewById<CheckedTextView>(R.id.tv_worker_tip).isChecked =
                checkedList[position] ?: false

            viewHolder.itemView.findViewById<CheckedTextView>(R.id.tv_worker_tip).setOnClickListener {
                if(position < 0) return@setOnClickListener

                val isChecked = checkedList[position] ?: false

                clearCheckState()
                // isChecked was read before the reset, so tapping the checked row unchecks it. The
                // listener still receives that item.
                checkedList[position] = !isChecked
                notifyDataSetChanged()
                listener?.onTipSelected(item)
            }
    }

    // Whole values are shown without a fractional part.
    private fun format(value: Float): String {
        // 5.0 gives "5", while 2.5 fails the equality check and gives "2.5".
        val whole = value.toLong()
        return if (value == whole.toFloat()) String.format("%d", whole)
        else String.format("%s", value)
    }

    fun clearCheckState() {
        checkedList = arrayOfNulls(tipList.size)
        for (index in checkedList.indices) checkedList[index] = false
        notifyDataSetChanged()
    }

    fun getCheckedItem(): Pair<WorkerTipsType, Float>?{
        // forEachIndexed yields Unit. The labelled return exits with the first true index, and
        // otherwise run produces null.
        return checkedList.forEachIndexed{index, bool->
            if (bool == true) return@getCheckedItem tipList[index]
        }.run { null }
    }

    override fun getItemCount(): Int = tipList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface TipListener {
        fun onTipSelected(tip: Pair<WorkerTipsType, Float>)
    }

}
