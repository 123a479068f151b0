/*
 * Shows the user's saved addresses in an editable list with swipe-to-delete and drag-to-reorder.
 * An item-touch helper drives this through the ItemTouchHelperAdapter callbacks. The adapter keeps
 * its own mutable copy of the list, which moves and swipes change in place. The listener is told
 * about deletions, about a drag starting from a row's handle, and, on drop, about the final order.
 * Addresses whose useType is "FAKE" can't be dragged and can't be moved past. Edit mode shows the
 * delete and move icons.
 */
package com.veltalix.demorestaurant.ui.dialog.address_selection

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.ui.view.recyclerview.touch.ItemTouchHelperAdapter
import com.veltalix.demorestaurant.ui.view.recyclerview.touch.ItemTouchHelperViewHolder
import kotlinx.android.synthetic.main.item_address.view.*

class AddressSelectionAdapter() : RecyclerView.Adapter<AddressSelectionAdapter.AddressViewHolder>(),
    ItemTouchHelperAdapter {

    // The property initializers below run as part of the primary constructor, before this body, so
    // these assignments are not overwritten.
    constructor(
        addressList: List<Address>,
        isEditSession: Boolean,
        listener: OnUpdateListener
    ) : this() {
        isEditSupposed = isEditSession
        this.addressList = addressList.toMutableList()
        this.listener = listener
    }

    private var addressList = mutableListOf<Address>()
    private var listener: OnUpdateListener? = null
    private var isEditSupposed = false

    interface OnUpdateListener {
        fun onAddressDeleted(address: Address)
        fun onDragStarted(holder: RecyclerView.ViewHolder) {}
        fun onDragFinished(addressList: ArrayList<Address>) {}
    }

    fun setItems(addressList: List<Address>) {
        this.addressList = addressList.toMutableList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_address, parent, false)
        return AddressViewHolder(view)
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        holder.bind(addressList[position])
    }

    override fun getItemCount(): Int = addressList.size

    /**
     * Uses when drag and drop is done
     *
     */
    override fun onItemDropped() {
        // Sends a copy of the current order, so the listener cannot change the adapter's list.
        listener?.onDragFinished(ArrayList(addressList))
    }

    override fun onItemDismiss(position: Int) {
        try {
            // The last remaining address is never removed by a swipe; a removal is reported to the
            // listener.
            if (addressList.size > 1) {
                // The item leaves the local list before the listener hears of it; an out-of-range
                // position is caught and recorded instead of crashing.
                val removedAddress = addressList.removeAt(position)
                notifyItemRemoved(position)
                listener?.onAddressDeleted(removedAddress)
            }
        } catch (exception: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            exception.printStackTrace()
        }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        try {
            // Remove, then insert at the target. For example, moving 0 to 2 in [A,B,C] gives
            // [B,C,A].
            val fromAddress: Address = addressList.removeAt(fromPosition)
            addressList.add(toPosition, fromAddress)
            notifyItemMoved(fromPosition, toPosition)
        } catch (exception: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            exception.printStackTrace()
        }
    }

    override fun isAllowChangeBetweenPositions(viewType: Int, start: Int, end: Int): Boolean {
        // A move is allowed only when neither the source address nor the target address is "FAKE".
        return addressList[start].useType != "FAKE" && addressList[end].useType != "FAKE"
    }

    inner class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        ItemTouchHelperViewHolder {

        /**
         * Reports a drag start as soon as the handle is pressed, and returns false so the touch
         * event is not consumed.
         */
        private val touchListener = View.OnTouchListener { view, event ->
            if (event != null && event.actionMasked == MotionEvent.ACTION_DOWN) {
                listener?.onDragStarted(this)
            }
            false
        }

        /**
         * Setup address info to views and listeners for handle actions
         */
        fun bind(address: Address) {
            with(itemView) {
                tv_label.text =
                    if (address.label.isNotEmpty()) address.label else "${address.street}, ${address.house}"
                iv_delete.visibility = if (isEditSupposed) View.VISIBLE else View.GONE
                // The move handle also needs a non-"FAKE" address and at least two addresses,
                // because reordering a single item means nothing.
                iv_move.visibility =
                    if (isEditSupposed && address.useType != "FAKE" && addressList.size > 1) View.VISIBLE else View.GONE
                iv_move.setOnTouchListener(if (address.useType != "FAKE") touchListener else null)
                iv_delete.setOnClickListener {
                    // Only tells the listener and leaves this list as it is; the list changes only
                    // through setItems.
                    listener?.onAddressDeleted(address)
                }
                // Shows a 1-based row number.
                tv_position.text = (this@AddressViewHolder.position + 1).toString()
            }
        }

        /**
         * Selecting or releasing a row during a drag changes nothing in how it looks.
         */
        override fun onItemClear() {}

        override fun onItemSelected() {}
    }
}
