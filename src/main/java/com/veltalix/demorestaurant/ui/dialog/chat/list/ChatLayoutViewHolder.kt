package com.veltalix.demorestaurant.ui.dialog.chat.list

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.order.OrderChatItem
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One chat message: its text and time; the client's own messages lean to the end, the driver's
 * and the operator's to the start.
 */
class ChatLayoutViewHolder(itemView: View) : BaseViewHolder<OrderChatItem>(itemView) {

    /**
     * Throws ClassCastException if the item is not an OrderChatItem or the item root is not a
     * LinearLayout. A time that isn't a number shows as epoch zero.
     */
    override fun bind(data: IHasId) {
        val message = data as OrderChatItem
        itemView.findViewById<TextView>(R.id.tv_text).text = message.text
        // time is kept in milliseconds as a string (see OrderChatListMapper)
        itemView.findViewById<TextView>(R.id.tv_time).text =
            SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(Date(message.time.toLongOrNull() ?: 0L))
        (itemView as LinearLayout).gravity =
            if (message.type == OrderChatItem.TYPE_CLIENT) Gravity.END else Gravity.START
    }

    /**
     * Chat messages take no clicks, so the listener is ignored.
     */
    override fun bindClickListener(listener: OnItemClickListener?) {}
}
