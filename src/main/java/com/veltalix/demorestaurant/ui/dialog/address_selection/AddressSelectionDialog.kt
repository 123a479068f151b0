/*
 * Shows a bottom sheet of addresses that can be deleted or reordered by dragging and, in edit
 * mode, extended with a stop picked from an autocomplete dialog. The dialog, its adapter and
 * AutocompleteAddressListener all read and write the shared addressList and refresh the adapter
 * with setItems. Back, cancel and deleting the last address all end in saveAndClose, which hands
 * the current list to the listener.
 */
package com.veltalix.demorestaurant.ui.dialog.address_selection

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledDialog
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.ui.view.recyclerview.DividerItemDecorator
import com.veltalix.demorestaurant.ui.view.recyclerview.touch.SimpleItemTouchHelperCallback
import com.veltalix.demorestaurant.util.show

class AddressSelectionDialog : BottomSheetStyledDialog {

    /**
     * Public so AutocompleteAddressListener can refresh the rows after appending; null until
     * setupDialog runs.
     */
    var adapter: AddressSelectionAdapter? = null
    /**
     * Kept so the adapter's drag callback starts drags on the helper attached to the RecyclerView.
     */
    private var mItemTouchHelper: ItemTouchHelper? = null

    /**
     * Deletions and additions change this list in place, but a drag replaces it with a new list,
     * so the listener may receive a different list than the constructor's.
     */
    var addressList: MutableList<Address> = mutableListOf()
    private var userLocation: LatLng? = null
    private var listener: OnAddressUpdatedListener? = null
    private var isEditSupposed: Boolean = false

    /**
     * The no-argument form leaves no location and no listener, so adding a stop does nothing and
     * closing reports to nobody.
     */
    constructor()

    constructor(addressList: MutableList<Address>, userLocation: LatLng?, isEditSupposed: Boolean,
                listener: OnAddressUpdatedListener?) {
        this.userLocation = userLocation
        this.addressList = addressList
        this.listener = listener
        this.isEditSupposed = isEditSupposed
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.dialog_address_selection, null)
        dialog.setContentView(contentView)

        val addressList = addressList
        val isEditSupposed = isEditSupposed
        val listener = object : AddressSelectionAdapter.OnUpdateListener {
            override fun onAddressDeleted(address: Address) {
                (this@AddressSelectionDialog.addressList as MutableCollection<Address?>).remove(address)
                // Deleting the last address closes the dialog at once and reports an empty list.
                if (this@AddressSelectionDialog.addressList.isNotEmpty())
                    adapter?.setItems(this@AddressSelectionDialog.addressList)
                else saveAndClose()
            }

            override fun onDragStarted(holder: RecyclerView.ViewHolder) {
                // Sheet dragging is switched off during a row drag so the vertical gesture moves
                // the row, not the sheet.
                mItemTouchHelper?.startDrag(holder)
                (dialog as? BottomSheetDialog)?.behavior?.isDraggable = false
            }

            override fun onDragFinished(addressList: ArrayList<Address>) {
                // The reordered list is copied into the field, and sheet dragging is turned back
                // on afterwards.
                this@AddressSelectionDialog.addressList =
                    addressList.takeIf { it.all { it is Address } }?.toMutableList()
                        ?: mutableListOf()
                adapter?.setItems(addressList)
                (dialog as? BottomSheetDialog)?.behavior?.isDraggable = true
            }
        }
        val adapter = AddressSelectionAdapter(addressList, isEditSupposed, listener)
        val callback = SimpleItemTouchHelperCallback(adapter)
        val touchHelper = ItemTouchHelper(callback)
        mItemTouchHelper = touchHelper
        // onDragStarted uses this same helper, so drags begun by the adapter act on this
        // RecyclerView.
        touchHelper.attachToRecyclerView(contentView.findViewById(R.id.rv_addresses))
        this.adapter = adapter
        contentView.findViewById<RecyclerView>(R.id.rv_addresses).adapter = adapter
        contentView.findViewById<RecyclerView>(R.id.rv_addresses).addItemDecoration(
            DividerItemDecorator(requireActivity(), false, false, null, null, false))

        contentView.findViewById<LinearLayout>(R.id.button_container).apply {
            visibility = if (isEditSupposed) View.VISIBLE else View.GONE
        }

        contentView.findViewById<CardView>(R.id.btn_add_stop).setOnClickListener {
            // AutocompleteDialog needs the user's coordinates, so without a location it is not opened.
            val location = userLocation ?: return@setOnClickListener
            // For example, with 2 stops the new one is requested as number 3, with the
            // current-location and map-selection options turned off.
            val args = Bundle().apply {
                // The new stop is appended after the existing ones
                putInt("point_num_key", this@AddressSelectionDialog.addressList.size + 1)
                putString("point_label", "")
                putBoolean("show_current_location", false)
                putBoolean("show_map_selection", false)
                putStringArrayList("user_coords", arrayListOf(
                    location.latitude.toString(),
                    location.longitude.toString()
                ))
            }
            val dialog = AutocompleteDialog.newInstance(args).apply {
                // The chosen address comes back through this listener, which appends it to this
                // dialog's list.
                this.listener = AutocompleteAddressListener(this@AddressSelectionDialog)
            }
            dialog.show(requireActivity().supportFragmentManager)
        }
    }

    fun saveAndClose() {
        // The listener is called after dismiss with whichever list the field holds at that moment.
        dismiss()
        listener?.onAddressesUpdated(addressList)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Back is handled only at key-up, so one press calls saveAndClose once; returning true
        // consumes the event.
        dialog.setOnKeyListener { dlg, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                saveAndClose()
                return@setOnKeyListener true
            } else return@setOnKeyListener false
        }
        dialog.setDismissWithAnimation(true)
        return dialog
    }

    /**
     * Cancelling, such as a tap outside the sheet, also reports the list.
     */
    override fun onCancel(dialog: DialogInterface) {
        saveAndClose()
    }

    interface OnAddressUpdatedListener {
        fun onAddressesUpdated(addresses: List<Address>)
    }
}
