/*
 * Lets the user pick one provider address from a list in a bottom sheet and reports the choice.
 * The caller passes the current address id, the list and a listener through the three-argument
 * constructor. setupDialog marks the matching entry as selected, resolves it through the presenter
 * and hands the flagged list to ProviderAddressAdapter. A click re-flags the list, notifies the
 * listener and dismisses; Back dismisses without notifying.
 */
package com.veltalix.demorestaurant.ui.dialog.address_provider_selection

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.dialog.address_provider_selection.list.ProviderAddressAdapter
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class AddressProviderSelectionDialog : BottomSheetStyledMvpDialog, AddressProviderSelectionView {
    /**
     * Fields are only filled by the three-argument constructor. setupDialog reads addressList and
     * selectedAddressId, which must be set by then; the instance is retained across a
     * configuration change, so they stay set when the dialog is shown again after it.
     */
    constructor() : super()

    constructor(selectedAddressId: String, addressList: List<ProviderAddress>, listener: OnAddressUpdatedListener) : this() {
        this.addressList = addressList
        this.selectedAddressId = selectedAddressId
        this.listener = listener
        retainInstance = true
    }

    /**
     * Taken from Koin's root scope when Moxy first asks for the presenter.
     */
    val presenter by moxyPresenter {
        getKoin().scopeRegistry.rootScope.get<AddressProviderSelectionPresenter>()
    }

    private lateinit var adapter: ProviderAddressAdapter
    private lateinit var addressList: List<ProviderAddress>
    private lateinit var selectedAddressId: String
    private lateinit var temporarySelected: ProviderAddress

    private var listener: OnAddressUpdatedListener? = null

    private var addressPairList: List<Pair<ProviderAddress, Boolean>> = listOf()


    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(requireContext(), R.layout.dialog_provider_address_selection, null)
        dialog.setContentView(contentView)

        // Each address is paired with whether its id equals selectedAddressId: ids [a, b, c] with
        // b selected give flags [false, true, false]. The list is mutable so that clicks can
        // rewrite the flags.
        val addressesPairList = addressList.map { address ->
            Pair(address, address.addressId == selectedAddressId)
        }.toMutableList()

        // addressPairList now refers to this same mutable list, so the adapter and the click
        // handler share one list object.
        addressPairList = addressesPairList

        // The !! throws if the repository has no address for selectedAddressId.
        temporarySelected = presenter.getProviderAddress(selectedAddressId)!!

        val adapterCallback = object : ProviderAddressAdapter.OnAddressUpdatedListener {
            override fun onAddressClick(address: ProviderAddress) {
                if (address != null) {
                    // Sets the flag only on the entry equal to the clicked address and clears the
                    // rest; clicking c in the example above gives [false, false, true].
                    addressesPairList.forEachIndexed { index, pair ->
                        addressesPairList[index] = Pair(pair.first, addressPairList[index].first == address)
                    }
                    temporarySelected = address
                    onAddressSelected()
                }
            }

            override fun getWorkingHours(address: ProviderAddress): Pair<String, String> {
                return presenter.getWorkingHours(address)
            }
        }

        adapter = ProviderAddressAdapter(addressPairList, adapterCallback)
        contentView.findViewById<RecyclerView>(R.id.rv_addresses).adapter = adapter
    }

    private fun onAddressSelected() {
        // With no listener set, the dialog still dismisses and nothing is reported.
        listener?.onAddressUpdated(temporarySelected)
        dismiss()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                true
            } else {
                false
            }
        }
        return dialog
    }


    interface OnAddressUpdatedListener {
        fun onAddressUpdated(address: ProviderAddress)
    }
}
