/*
 * Fills one row of a provider address list with a check mark for the selected address, a title, an
 * optional second address line, a period or working-hours line, and a click handler. Working hours
 * and click handling come from the listener passed to bindClickListener. Any listener that is not
 * a ProviderAddressListener becomes null, which leaves working hours empty and makes clicks do
 * nothing.
 */
package com.veltalix.demorestaurant.ui.dialog.provider_addresses_polygon.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show

class ProviderAddressViewHolder(itemView: View) :
    BaseViewHolder<ProviderAddress>(itemView) {
    private var listener: ProviderAddressListener? = null

    override fun bind(data: IHasId) {
        val item = data as ProviderAddress

        // Visibility is set both ways because rows are reused, and a previous item's mark must not
        // linger.
        itemView.findViewById<ImageView>(R.id.iv_selected).visibility = if (item.isChecked) View.VISIBLE else View.GONE
        if (item.label.isNotEmpty()) {
            itemView.findViewById<TextView>(R.id.tv_label).text = item.label
            // This avoids showing the street twice: a label "Main St" with street "Main St" shows
            // only the title.
            if (item.label == item.street) {
                itemView.findViewById<TextView>(R.id.tv_address).hide()
            } else if (item.street.isEmpty()) {
                itemView.findViewById<TextView>(R.id.tv_address).text = item.city
                itemView.findViewById<TextView>(R.id.tv_address).show()
            } else {
                // Street "Main St" with house "5" gives "Main St, 5"; an empty house leaves just
                // the street.
                itemView.findViewById<TextView>(R.id.tv_address).text = if (item.house.isNotEmpty())
                    "${item.street}, ${item.house}"
                else
                    item.street
                itemView.findViewById<TextView>(R.id.tv_address).show()
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_label).text = "${item.street}, ${item.house}"
            itemView.findViewById<TextView>(R.id.tv_address).hide()
        }

        var workingHours: CharSequence? = null
        // The listener is read at bind time, so bindClickListener must run before bind for hours
        // to appear; for example ("09:00", "18:00") becomes "09:00 – 18:00".
        val hours = listener?.getWorkingHours(item)
        if (hours != null)
            workingHours = "${hours.first} – ${hours.second}"
        // Fall back to the working hours when the address has no period text
        itemView.findViewById<TextView>(R.id.tv_period).text = item.periodText?.let {
            it.ifEmpty { workingHours }
        } ?: workingHours

        // The listener is looked up when the row is tapped, not captured here.
        itemView.setOnClickListener {
            listener?.onItemClick(item)
        }
    }

    override fun bindClickListener(listener: OnItemClickListener?) {
        this.listener = listener as? ProviderAddressListener
    }

    interface ProviderAddressListener: OnItemClickListener {
        fun getWorkingHours(address: ProviderAddress): Pair<String, String>?
    }
}
