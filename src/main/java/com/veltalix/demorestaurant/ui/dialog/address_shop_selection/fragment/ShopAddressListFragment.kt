/*
 * Shows a list of addresses for one delivery type and reports the user's pick to a listener. The
 * host passes the type, provider id, current selection, location and permission state through the
 * secondary constructor, and the view callback init then builds one of two adapters. For
 * "delivery" it builds an own-address adapter that the presenter fills later through
 * showAddressList. For any other type it builds a provider-address adapter filtered to addresses
 * that support the type. Every tap updates selectedAddress and runs onAddressSelected, which for a
 * "CURRENT" address checks GPS and location permission before calling the listener.
 */
package com.veltalix.demorestaurant.ui.dialog.address_shop_selection.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.Point
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.dialog.address_provider_selection.list.ProviderAddressAdapter
import com.veltalix.demorestaurant.ui.main.provider.MainProviderActivity
import com.veltalix.demorestaurant.ui.own_addresses.list.OwnAddressAdapter
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.sensor.LocationListenerMgr
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import com.veltalix.demorestaurant.util.ui.UiUtils

import org.koin.android.ext.android.get

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The no-argument constructor leaves every setting at its default, and the secondary constructor
 * is what fills them in.
 */
class ShopAddressListFragment() : MvpAppCompatFragment(R.layout.fragment_shop_address_list),
    ShopAddressListView {

    /**
     * Chooses the branch in init and showAddressList: "delivery" lists the client's own addresses,
     * and any other value lists provider addresses whose delivery types include it.
     */
    private var fragmentType = "delivery"
    private var adapterDeliveryAddresses: OwnAddressAdapter? = null
    private var adapterProviderAddresses: ProviderAddressAdapter? = null
    /**
     * Holds the last list passed to showAddressList for every fragment type, even where nothing is
     * displayed.
     */
    private var addressList = mutableListOf<Address>()

    val presenter: ShopAddressListPresenter by moxyPresenter { get() }

    /**
     * Must be set by the secondary constructor before init or onAddressSelected read it.
     * onAddressSelected overwrites it with fragmentType once the user picks.
     */
    private lateinit var selectedDeliveryType: String
    private var providerId: String? = null
    private var listener: OnAddressChangedListener? = null
    /**
     * Public so the host can read the current pick, which may be an Address or a ProviderAddress.
     */
    var selectedAddress: Point? = null
    private var currentLocation: Point? = null
    private var isLocationPermissionAllowed = false

    /**
     * Copies the host's settings into fields that init, onAddressSelected and showAddressList read
     * later.
     */
    constructor(
        fragmentType: String,
        providerId: String?,
        selectedDeliveryType: String,
        selectedAddress: Point?,
        currentLocation: Point?,
        isLocationPermissionAllowed: Boolean,
        listener: OnAddressChangedListener?
    ) : this() {
        this.fragmentType = fragmentType
        this.selectedDeliveryType = selectedDeliveryType
        this.providerId = providerId
        this.listener = listener
        this.selectedAddress = selectedAddress
        this.currentLocation = currentLocation
        this.isLocationPermissionAllowed = isLocationPermissionAllowed
    }

    override fun init(profile: Profile) {
        if (fragmentType == "delivery") {
            // The adapter gets the presenter's own list, so the isChecked flags set below are seen
            // by both.
            adapterDeliveryAddresses = OwnAddressAdapter(
                presenter.addressList,
                object : OwnAddressAdapter.AddressSelectedListener {
                    override fun onAddressSelected(address: Address) {
                        // A "FAKE" entry is never checked or stored. Only one of type "other" is
                        // forwarded, straight to the listener and without the location checks, and
                        // any other fake type does nothing.
                        if (address.useType != "FAKE") {
                            presenter.addressList.forEach {
                                // Leaves exactly the entries equal to the tapped address checked
                                // and stores that entry in selectedAddress.
                                it.isChecked = it == address
                                if (it == address) {
                                    selectedAddress = it
                                }
                            }

                            onAddressSelected()
                        } else {
                            if (address.type == "other") {
                                listener?.onAddressSelected(address, selectedDeliveryType)
                            }
                        }
                    }
                }
            )
            requireView().findViewById<RecyclerView>(R.id.rv_addresses).adapter =
                adapterDeliveryAddresses

            // The result comes back through showAddressList, which marks the current selection in
            // that list.
            presenter.getClientOwnAddresses(
                selectedAddress,
                currentLocation,
                isLocationPermissionAllowed
            )

        } else {
            // This list is shared by reference with the adapter and the click listener below, so
            // rebuilding its pairs changes what the adapter holds.
            val providerAddresses = mutableListOf<Pair<ProviderAddress, Boolean>>()
            adapterProviderAddresses = ProviderAddressAdapter(
                providerAddresses,
                object : ProviderAddressAdapter.OnAddressUpdatedListener {
                    override fun onAddressClick(address: ProviderAddress) {
                        for (i in providerAddresses.indices) {
                            // Rebuilds every pair so exactly the entries equal to the tapped
                            // address are marked selected.
                            providerAddresses[i] =
                                Pair(providerAddresses[i].first, providerAddresses[i].first == address)
                        }
                        selectedAddress = address

                        onAddressSelected()
                    }

                    // Delegates to the presenter so the adapter can show opening and closing times
                    // for each row.
                    override fun getWorkingHours(address: ProviderAddress): Pair<String, String> {
                        return presenter.getWorkingHours(address)
                    }
                }
            )
            requireView().findViewById<RecyclerView>(R.id.rv_addresses).adapter =
                adapterProviderAddresses


            // Keeps only addresses whose delivery-type string, converted to a list, contains
            // fragmentType. Addresses that don't support this type are left out.
            presenter.getProviderAddressList(providerId).forEach { address ->
                if (CollectionHelper.convertStringToList(address.deliveryType)
                        .contains(fragmentType)
                ) {
                    var isChecked = false
                    // An address is preselected only when the order already names a provider
                    // address and the stored delivery type matches this fragment. If the order's
                    // id matches several entries, selectedAddress ends on the last one.
                    if (presenter.order?.providerAddressId != null && selectedDeliveryType == fragmentType) {
                        if (presenter.order?.providerAddressId == address.addressId) {
                            selectedAddress = address
                            isChecked = true
                        }
                    }

                    val addressItem = Pair(address, isChecked)
                    providerAddresses.add(addressItem)

                }
            }

            // The adapter is handed the list only after it has been filled, since it starts out
            // empty.
            adapterProviderAddresses?.setItems(providerAddresses)
        }

        // Adds a bottom offset and a drawn divider to the list, whichever adapter was chosen
        // above.
        requireView().findViewById<RecyclerView>(R.id.rv_addresses).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                if (parent.getChildAdapterPosition(view) <= emptyList<Any>().size) {
                    outRect.bottom =
                        resources.getDimensionPixelSize(R.dimen.divider_small)
                } else {
                    outRect.bottom = 0
                }
            }

            override fun onDraw(
                canvas: Canvas,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                activity?.let {
                    val divider = getDrawableCompat(it, R.drawable.divider)
                    divider?.let {
                        // The divider is inset by space_small_l on both sides, inside the list's
                        // own padding.
                        val dividerLeft =
                            parent.paddingLeft + resources.getDimensionPixelSize(R.dimen.space_small_l)
                        val dividerRight =
                            parent.width - parent.paddingRight - resources.getDimensionPixelSize(R.dimen.space_small_l)

                        val childCount = parent.childCount
                        // Stops one short of childCount, so no divider follows the last visible
                        // child. Each divider starts at its child's bottom and is as tall as the
                        // drawable.
                        for (i in 0 until childCount - 1) {
                            val child = parent.getChildAt(i)

                            val dividerTop = child.bottom
                            val dividerBottom = dividerTop + divider.intrinsicHeight

                            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom)
                            divider.draw(canvas)
                        }
                    }
                }
            }
        })
    }

    fun onAddressSelected() {
        // Any pick made in this fragment switches the delivery type to this fragment's type.
        selectedDeliveryType = fragmentType
        selectedAddress?.let { address ->
            if (address is Address) {
                if (address.useType == "CURRENT") {

                    // GPS is checked only when the host is MainProviderActivity, and an alert is
                    // shown instead of selecting.
                    if (requireActivity() is MainProviderActivity) {
                        //Проверяем включен ли GPS
                        if (!LocationListenerMgr.isLocationEnabled(requireActivity())) {
                            (requireActivity() as MainProviderActivity).showGPSDisabledAlertToUser()
                            return
                        }
                    }

                    // Проверяем разрешение на получение координат
                    if (ActivityCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        // Returning here means the listener is not told, so the address has to be
                        // tapped again once permission is granted.
                        checkLocationPermissions()
                        return
                    }

                }
            }
            listener?.onAddressSelected(address, selectedDeliveryType)
        }
    }

    /**
     * requestPermissions is called on the activity, so the result reaches the activity and not
     * this fragment.
     */
    private fun checkLocationPermissions() {
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            // The rationale flag is also false before any request has been made, so in that case
            // too the app settings screen opens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                // On Android 10 and later an explanation dialog comes first, and only its OK
                // button sends the request. Cancel just closes it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AlertDialog.Builder(requireActivity())
                        .setTitle(getString(R.string.required_location_permissions))
                        .setNegativeButton(getString(R.string.button_cancel)) { dialog, which ->
                            dialog.dismiss()
                        }
                        .setPositiveButton(getString(R.string.button_ok)) { _, _ ->
                            ActivityCompat.requestPermissions(
                                requireActivity(),
                                AppConstants.LOCATION_PERMISSIONS,
                                AppConstants.REQUEST_CODE_PERMISSION_LOCATION
                            )
                        }
                        .create().show()
                } else {
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        AppConstants.LOCATION_PERMISSIONS,
                        AppConstants.REQUEST_CODE_PERMISSION_LOCATION
                    )
                }
            } else {
                // Opens this app's system details page, where the user can grant location access
                // by hand.
                requireActivity().startActivity(
                    Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:${requireActivity().packageName}")
                    )
                )
            }
        }
    }

    /**
     * Works on a new list holding the same Address objects, so setting isChecked also changes the
     * items the presenter passed in.
     */
    override fun showAddressList(addressList: List<Address>) {
        val list = addressList.toMutableList()
        if (fragmentType == "delivery") {
            selectedAddress?.let {
                if (it is Address) {
                    var checked = false

                    // Matches by hash, and an empty hash never matches. Only the current selection
                    // is checked, and only when this fragment's type is the selected one.
                    list.forEachIndexed { _, address ->
                        if (it.hash.isNotEmpty() &&
                            it.hash == address.hash && fragmentType == selectedDeliveryType
                        ) {
                            address.isChecked = true
                            checked = true
                        } else {
                            address.isChecked = false
                        }
                    }


                    // For example, with addresses of hash h1 and h2 and a selection of hash h3,
                    // nothing matches, so the list becomes [selection, h1, h2] with the selection
                    // checked.
                    if (!checked && fragmentType == selectedDeliveryType) {
                        list.add(0, this.selectedAddress!! as Address)
                        list[0].isChecked = true
                    }
                }
            }

            adapterDeliveryAddresses?.setItems(list)
        }
        // The field is updated even when fragmentType is not "delivery" and the adapter is not
        // refreshed.
        this.addressList = list
    }

    override fun showScreenState(screenState: ScreenState) {
        // Loading only hides the keyboard and Warning shows its message in a snackbar. Every other
        // state is ignored.
        when (screenState) {
            is ScreenState.Loading -> {
                UiUtils.hideKeyboard(requireActivity(), null)
            }
            is ScreenState.Warning -> {
                val errorMessage = screenState.errorMessage
                UiUtils.showSnackBar(errorMessage, requireActivity())
            }
            else -> {
            }
        }
    }


    /**
     * Receives the chosen address together with the delivery type it was picked under.
     */
    interface OnAddressChangedListener {
        fun onAddressSelected(address: Point, deliveryType: String)
    }
}
