/*
 * Shows each Address of a route as one row of the order comment list, with the address label and
 * editable fields for apartment, porch, comment, phone and intercom. onCreateViewHolder inflates
 * item_comment for each row, and onBindViewHolder hands the position and address to
 * OrderCommentHolder.bind, which fills that row's views. The row position decides three things:
 * which connector lines appear, which marker image is shown, and the number drawn on that marker.
 * The phone field gets a warning background whenever it is empty.
 */
package com.veltalix.demorestaurant.ui.dialog.order_comment.list

import android.content.Context
import android.graphics.Bitmap
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.ui.other.maps.utils.PointUtils
import com.veltalix.demorestaurant.util.ui.getDrawableCompat

import kotlinx.android.synthetic.main.item_comment.view.*

class OrderCommentAdapter(val addressList: List<Address>) :
    RecyclerView.Adapter<OrderCommentAdapter.OrderCommentHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OrderCommentHolder {
        val holder: OrderCommentHolder
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
        holder = OrderCommentHolder(view)
        return holder
    }

    override fun onBindViewHolder(holder: OrderCommentHolder, position: Int) {
        holder.bind(position, addressList[position])
    }

    // Draws the position number onto the gray filled point drawable, so position 3 yields a gray
    // point labelled "3"; the result may be null.
    private fun textOnBitmap(context: Context, pos: Int): Bitmap? {
        return PointUtils.drawTextToBitmap(
            context,
            R.drawable.point_gray_filled,
            pos.toString(),
            false
        )
    }

    override fun getItemCount(): Int = addressList.size

    inner class OrderCommentHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(position: Int, address: Address) {
            itemView.tv_address.text = address.label
            // Connector lines link adjacent markers: gap_line1 appears only below the first row
            // and gap_line2 only above the last; with three addresses, row 0 shows just the lower
            // line, row 1 both, row 2 just the upper.
            itemView.gap_line1.visibility = if (position > 0) View.VISIBLE else View.GONE
            itemView.gap_line2.visibility =
                if (position < addressList.size - 1) View.VISIBLE else View.GONE

            itemView.ed_apt.setText(address.apt)
            itemView.ed_porch.setText(address.porch)
            itemView.ed_comment.setText(address.comment)
            itemView.ed_phone.setText(address.responsiblePhone)
            // Intercom is nullable, so the field is only written when a value exists.
            address.intercom?.let { itemView.ed_intercom.setText(it) }
            // An empty phone starts with the warning background; the watcher below switches it to
            // the normal selector as soon as text appears and back to the warning when the text is
            // cleared.
            if (itemView.ed_phone.text.isNullOrEmpty()) {
                itemView.ed_phone.background =
                    itemView.context.getDrawableCompat(R.drawable.edt_bg_warning)
            }
            itemView.ed_phone.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        if (it.isNotEmpty()) {
                            itemView.ed_phone.background =
                                itemView.context.getDrawableCompat(R.drawable.selector_edit_text)
                        } else {
                            itemView.ed_phone.background =
                                itemView.context.getDrawableCompat(R.drawable.edt_bg_warning)
                        }
                    }
                }
                override fun afterTextChanged(s: Editable?) {
                }
            })
            // The first address gets the accent point, and every later one gets a gray point
            // numbered by its position, so the second row shows "1".
            if (position == 0) {
                itemView.iv_point.setImageResource(R.drawable.point_accent)
            } else {
                itemView.iv_point.setImageBitmap(textOnBitmap(itemView.context, position))
            }
            // These four detail sections are collapsed on every bind, even when the address holds
            // values for them.
            itemView.ly_apt.visibility = View.GONE
            itemView.ly_porch.visibility = View.GONE
            itemView.ly_intercom.visibility = View.GONE
            itemView.ly_comment.visibility = View.GONE
        }
    }
}
