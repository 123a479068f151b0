/*
 * Shows a bottom-sheet dialog where the user picks how to receive an order from a provider
 * (delivery, pickup or inside) over a map that lives in a child fragment, and reports the chosen
 * address to `listener`. The screen state, the selected delivery type, the selected address and
 * the address list are all held by the presenter, and `setLayoutState` is the one place that
 * rewrites the buttons, title, list and map markers for a state. When the dialog is shown,
 * `setupDialog` creates the map controller; its `onMapReady` callback asks the presenter to load
 * provider data, and the presenter then calls back view methods such as `showProviderInfo`,
 * `showAddress` and `handleReverse`. In delivery mode the address under the map pointer is
 * reverse-geocoded and checked against the provider's delivery polygons. In pickup or inside mode
 * the user picks from a list filtered by delivery type.
 */
package com.veltalix.demorestaurant.ui.dialog.provider_addresses_polygon

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.base.BaseAddress
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.repository.geo.GeoRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.ReverseAddressToAddressMapper
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseItemsAdapter
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.ui.dialog.provider_addresses_polygon.list.ProviderAddressViewHolder
import com.veltalix.demorestaurant.ui.login.LoginActivity
import com.veltalix.demorestaurant.ui.other.maps.MapContoller
import com.veltalix.demorestaurant.ui.other.maps.MapFactory
import com.veltalix.demorestaurant.ui.view.TriangleView
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.polygon.Point
import com.veltalix.demorestaurant.util.polygon.PolygonUtils
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

/**
 * Serves as the presenter's view and as the map fragment's callback target, so map events (ready,
 * reverse request, marker position, touch) and presenter results both come back through this
 * class.
 */
class ProviderPolygonInfoDialog : BottomSheetStyledMvpDialog(), MapFactory.MapFragmentCallback, ProviderPolygonInfoView {

    /**
     * Source of the greeting title and text shown in the root state.
     */
    private val preferencesHelper: PreferencesHelper by inject()

    /**
     * Set as a side effect of creating the presenter, and read again in `openAutocompleteDialog`
     * if that has not happened yet; only its first two entries are used.
     */
    private lateinit var userCoords: ArrayList<String>

    /**
     * Stays null until the dialog's show listener creates the map fragment, so every map call
     * before that is a null-safe no-op.
     */
    private var mapController: MapContoller? = null
    /**
     * City position from `onMapReady`; returning to the root state moves the camera back here, and
     * it stays null if the presenter has no city.
     */
    private var defaultCameraLocation: LatLng? = null

    /**
     * Moxy creates this lazily on first access. Both arguments are required and a missing one
     * throws IllegalArgumentException, so the dialog must be created through `newInstance` with a
     * bundle holding them.
     */
    val presenter by moxyPresenter {
        val providerId = arguments?.getString("provider_id") ?: throw IllegalArgumentException("Provider id is null")
        userCoords = arguments?.getStringArrayList("user_coords") ?: throw IllegalArgumentException("Location is null")
        ProviderPolygonInfoPresenter(
            get<Context>(),
            get<ProfileRepository>(),
            get<ShopRepository>(),
            get<GeoRepository>(),
            get<TenantRepository>(),
            get<ReverseAddressToAddressMapper>(),
            providerId
        )
    }

    /**
     * Behaviour of the inner `bottom_container` sheet, separate from the behaviour of the outer
     * dialog sheet that is set up in `setupDialog`.
     */
    private var behaviorContent: BottomSheetBehavior<LinearLayout>? = null
    private lateinit var root: View
    /**
     * Starts out bound to the presenter's full address list; later `setItem` calls swap in lists
     * filtered by delivery type.
     */
    private var adapter : BaseItemsAdapter? = null

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.dialog_provider_polygone_selection, null)

        with(root) {
            // `handleDeliveryMode` runs first to choose an address and set the select button's
            // state and pointer; the map-selection branch of `setLayoutState` leaves both
            // untouched.
            findViewById<Button>(R.id.btn_delivery).setOnClickListener {
                handleDeliveryMode()
                setLayoutState(STATE_MAP_SELECTION, "delivery")
            }
            // Pickup and inside both open the list state; the type string becomes the filter
            // applied to each address's delivery types.
            findViewById<Button>(R.id.btn_pickup).setOnClickListener {
                setLayoutState(STATE_LIST_SELECTION, "pickup")
            }
            findViewById<Button>(R.id.btn_inside).setOnClickListener {
                setLayoutState(STATE_LIST_SELECTION, "inside")
            }
            // `onStart` replaces this listener with an equivalent one through
            // `changeSelectionButtonPurpose`. A provider address id is computed only for an
            // `Address` picked on the map; the first entry in `addressList` with any polygon
            // containing the point wins, and a list-picked `ProviderAddress` gives null.
            findViewById<Button>(R.id.btn_select).setOnClickListener {
                // id of the provider address whose delivery polygon contains the selected address
                val providerAddressId = if (presenter.selectedAddress is Address) presenter
                    .addressList
                    .map { it as ProviderAddress }
                    .firstOrNull { address ->
                        address.polygons.any { polygon ->
                            PolygonUtils.isLocationExistInPolygon(
                                point = Point.fromLatLng((presenter.selectedAddress as Address).location),
                                polygon = polygon.polygon
                            )
                        }
                    }
                    ?.addressId
                else null
                // With no selection nothing is reported, but the dialog is still dismissed.
                presenter.selectedAddress?.let {
                    listener?.onAddressSelected(it, providerAddressId)
                }
                dismiss()
            }
            findViewById<TextView>(R.id.tv_selected_address).setOnClickListener {
                openAutocompleteDialog()
            }
        }

        // Keeps the back button drawn above its sibling views so it stays clickable over the map
        // area.
        root.findViewById<FloatingActionButton>(R.id.fab_back).bringToFront()
        root.findViewById<FloatingActionButton>(R.id.fab_back).setOnClickListener {
            // Back from either selection state returns to root and redraws the markers with no
            // highlighted address and no type filter; in the root state it closes the dialog,
            // matching the hardware back handling in `setupDialog`.
            when (presenter.screenState) {
                STATE_MAP_SELECTION, STATE_LIST_SELECTION -> {
                    setLayoutState(STATE_ROOT, "")
                    mapController?.resetWarningMarkerList()
                    mapController?.clearAndPrepareProviderMarkerList(
                        presenter.provider,
                        presenter.addressList as List<ProviderAddress>, "",
                        null
                    )
                }
                else -> dialog?.dismiss()
            }
        }

        adapter = BaseItemsAdapter(
            presenter.addressList,
            object : ProviderAddressViewHolder.ProviderAddressListener {

                // Gives the view holder the opening and closing times as a pair from the
                // presenter.
                override fun getWorkingHours(address: ProviderAddress): Pair<String, String> =
                    presenter.getWorkingHours(address)

                // Items are assumed to be `ProviderAddress`; the cast throws for any other
                // `IHasId`.
                override fun onItemClick(item: IHasId) {
                    item as ProviderAddress

                    mapController?.resetWarningMarkerList()
                    mapController?.moveCameraToPoint(
                        latLng = item.location,
                        withReverse = false,
                        withAnimation = true,
                        withOffset = true,
                        zoom = 9.5f
                    )

                    // Builds the marker text from an optional label line, the address without the
                    // house part, and the hours; e.g. label "Central" with hours ("10:00",
                    // "22:00") gives "Central\n<address>\n10:00 – 22:00".
                    val formatedAddress = StringBuilder()
                    if (item.label.isNotEmpty())
                        formatedAddress.append("${item.label}\n")
                    val hours = presenter.getWorkingHours(item)
                    val hoursText = "${hours.first} – ${hours.second}"
                    formatedAddress.append(
                        "${BusinessUtils.parseAddress(
                            root.context,
                            item,
                            false
                        )}\n$hoursText"
                    )
                    mapController?.drawMarkerForm(item.location, formatedAddress.toString(), 2)
                    // Highlights the tapped address and limits the markers to the currently
                    // selected delivery type.
                    mapController?.clearAndPrepareProviderMarkerList(
                        presenter.provider,
                        presenter.addressList as List<ProviderAddress>,
                        item.addressId,
                        listOf(presenter.selectedDeliveryType)
                    )

                    (presenter.addressList as List<ProviderAddress>).forEach {
                        // Marks as checked every entry whose id matches the tapped one, and
                        // unchecks the rest, so the rebound list shows the new choice.
                        it.isChecked = it.addressId == item.addressId
                    }
                    presenter.selectedAddress = item
                    root.findViewById<Button>(R.id.btn_select).isEnabled = true

                    // Rebinds only the addresses whose parsed delivery-type list contains the
                    // selected type, e.g. "pickup" keeps an address whose types include pickup and
                    // drops a delivery-only one.
                    val list = presenter.addressList.filter {
                        CollectionHelper.convertStringToList((it as ProviderAddress).deliveryType)
                            .toMutableList().contains(presenter.selectedDeliveryType)
                    }

                    adapter?.setItem(list)

                }
            }

        )

        // The title view is hidden when no greeting title is stored, but the text is still
        // assigned on the next line.
        if (preferencesHelper.getText("GREETING_TITLE").isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.tv_title).hide()
        }
        root.findViewById<TextView>(R.id.tv_title).text =
            preferencesHelper.getText("GREETING_TITLE")

        // Same rule for the description: hidden when the stored greeting text is null or empty.
        preferencesHelper.getText("GREETING_TEXT").let {
            if (it.isNullOrEmpty()) {
                root.findViewById<TextView>(R.id.tv_description).hide()
            }
            root.findViewById<TextView>(R.id.tv_description).text = it
        }

        root.findViewById<RecyclerView>(R.id.rv_addresses).adapter = adapter
        // Turning item animations off keeps the list from animating each time `setItem` rebinds it
        // after a tap.
        root.findViewById<RecyclerView>(R.id.rv_addresses).itemAnimator = null

        behaviorContent = BottomSheetBehavior.from(root.findViewById(R.id.bottom_container))
        // Posting waits until the container has been measured, since `peekHeight` reads measured
        // child heights. The inner sheet is then fixed expanded and can be neither dragged nor
        // hidden.
        root.findViewById<LinearLayout>(R.id.bottom_container).post {
            behaviorContent?.let {
                TransitionManager.beginDelayedTransition(root.findViewById(R.id.bottom_container))
                it.peekHeight = peekHeight
                it.isDraggable = false
                it.isHideable = false
                it.skipCollapsed = true
                it.state = BottomSheetBehavior.STATE_EXPANDED
            }

        }

        return root
    }

    /**
     * Sums the measured heights plus vertical margins of the container's first two children, e.g.
     * 120 px with 8/8 margins and 48 px with 0/16 gives 200. The container must have at least two
     * children, and the result is 0 per child before measuring.
     */
    private val peekHeight: Int
        get() = with(root.findViewById<LinearLayout>(R.id.bottom_container)) {
            var height = 0
            (0 until 2).forEach {
                val top =
                    (getChildAt(it).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                val bottom =
                    (getChildAt(it).layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                        ?: 0
                height += top + bottom + getChildAt(it).measuredHeight
            }
            height
        }

    /**
     * Moves the on-screen pointer to the marker's vertical position as a fraction of the display
     * height, e.g. y = 960 on a 1920 px display gives a bias of 0.5. It returns early when the
     * fragment has no activity.
     */
    override fun onMarkerPositionReceived(point: android.graphics.Point) {
        val displayMetric = activity?.resources?.displayMetrics ?: return
        val y = displayMetric.heightPixels.toFloat()
        val bias = point.y / y
        root.findViewById<LinearLayout>(R.id.pointer).apply {
            (layoutParams as ConstraintLayout.LayoutParams).verticalBias = bias
            // Reassigning the layout params makes the new bias take effect on the next layout.
            layoutParams = this.layoutParams
        }

    }

    /**
     * Reverse geocoding is honoured only in map-selection mode, so camera moves in the root or
     * list state never replace the selected address.
     */
    override fun onReverseRequest(center: LatLng) {
        if (presenter.screenState == STATE_MAP_SELECTION) {
            presenter.requestReverse(center)
        }
    }

    override fun unlockMovedWithReverseFlag() {
        mapController?.setMovedWithReverse(true)
    }

    /**
     * Sets the fallback address that `handleDeliveryMode` uses when nothing is selected; accessing
     * the presenter here requires the arguments to be set already.
     */
    fun setCurrentAddress(address: BaseAddress) {
        presenter.currentAddress = address
    }

    override fun onMapChangedState(state: Int) {

    }

    /**
     * A touch-down on the map clears any warning markers.
     */
    override fun onMotionAction(state: Int) {
        when (state) {
            MotionEvent.ACTION_DOWN -> {
                mapController?.resetWarningMarkerList()
            }
        }
    }

    /**
     * The provider and list are not used here; loaded data only resets the layout to the root
     * state (0).
     */
    override fun showProviderInfo(provider: Provider, addressList: List<IHasId>) {
        setLayoutState(0, "")
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(dialog.context, R.layout.dialog_provider_polygone_selection, null)
        dialog.setContentView(root)
        // Back is acted on only at ACTION_UP and then consumed, which keeps the dialog's default
        // back handling from cancelling it. Back therefore steps from a selection state to root,
        // and closes the dialog only from root.
        dialog.setOnKeyListener { _, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        when (presenter.screenState) {
                            STATE_MAP_SELECTION, STATE_LIST_SELECTION -> {
                                setLayoutState(STATE_ROOT, "")
                                mapController?.resetWarningMarkerList()
                                mapController?.clearAndPrepareProviderMarkerList(
                                    presenter.provider,
                                    presenter.addressList as List<ProviderAddress>, "",
                                    null
                                )
                            }
                            else -> dismiss()
                        }
                        true
                    } else {
                        false
                    }
                }
                else -> false
            }
        }

        // Work that needs the shown dialog runs here: the outer sheet is made transparent, fixed
        // expanded and close to full height, and then the map fragment is created.
        dialog.setOnShowListener {
            val bottomSheet =
                (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)

            bottomSheet?.let { bottomSheet_ ->
                bottomSheet_.setBackgroundColor(Color.TRANSPARENT)
                val behavior = BottomSheetBehavior.from(bottomSheet_)
                behavior.isHideable = false
                behavior.isDraggable = false //disables dragging of the view
                behavior.skipCollapsed = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                setupFullHeight(bottomSheet_)
            }

            // The map controller is built from the profile's map setting with this dialog as
            // callback and the inner sheet's peek height; it is also cast to a Fragment and placed
            // in `fragment_container`.
            mapController = MapFactory.getFragmentMap(
                presenter.profile.map,
                this,
                peekHeight, activeState = true, allowOutsideZone = true
            )

            // Reverse geocoding starts off and is not re-enabled automatically;
            // `unlockMovedWithReverseFlag` turns it on later.
            mapController?.setMovedWithReverse(false)
            mapController?.setAutoEnableReverseFlag(false)

            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, mapController as Fragment, "map_factory_key")
                .commit()

            // Pans the window rather than resizing it when the keyboard opens.
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        }

    }

    /**
     * Loads the provider data only once the map can draw it. The city position, if any, becomes
     * the un-animated starting camera (zoom 9.5) and the point the root state returns to.
     */
    override fun onMapReady() {
        presenter.prepareProviderInfo()
        presenter.getCity()?.let {
            val latlng = LatLng(it.lat, it.lon)
            mapController?.moveCameraToPoint(
                latLng = latlng,
                withReverse = false,
                withAnimation = false,
                withOffset = true,
                zoom = 9.5f
            )
            defaultCameraLocation = latlng
        }

    }

    /**
     * Warning markers are always cleared first, but selection applies only in the list state. An
     * unknown id changes no selection, yet the list is still re-filtered below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onProviderAddressClick(addressId: String) {

        mapController?.resetWarningMarkerList()

        if (presenter.screenState != STATE_LIST_SELECTION)
            return
        val addresses = presenter.addressList as List<ProviderAddress>
        // Checks only the matching entry, enables select, and centres the camera on it with
        // offset.
        addresses.firstOrNull { it.addressId == addressId }?.let { selectableAddress ->
            addresses.forEach {
                it.isChecked = it.addressId == addressId
            }
            presenter.selectedAddress = selectableAddress
            root.findViewById<Button>(R.id.btn_select).isEnabled = true
            mapController?.moveCameraToPoint(
                latLng = selectableAddress.location,
                withReverse = false,
                withAnimation = true,
                withOffset = true
            )
            // Marker text here joins the hours with a bare hyphen, e.g.
            // "Central\n<address>\n10:00-22:00", and uses `parseAddress` with its default
            // arguments.
            val formatedAddress = StringBuilder()
            if (selectableAddress.label.isNotEmpty()) formatedAddress.append("${selectableAddress.label}\n")
            formatedAddress.append(
                BusinessUtils.parseAddress(
                    requireContext(),
                    selectableAddress
                )
            )
                .append("\n${presenter.getWorkingHours(selectableAddress).first}")
                .append("-${presenter.getWorkingHours(selectableAddress).second}")
            mapController?.drawMarkerForm(
                selectableAddress.location,
                formatedAddress.toString(), 2
            )

            // Marker filtering here uses the delivery types of the tapped address itself, not the
            // selected mode.
            mapController?.clearAndPrepareProviderMarkerList(
                presenter.provider,
                addresses,
                addressId, CollectionHelper.convertStringToList(selectableAddress.deliveryType)
            )

        }


        // Rebinds the list to the addresses that offer the currently selected delivery type.
        val list = presenter.addressList.filter {
            CollectionHelper.convertStringToList((it as ProviderAddress).deliveryType)
                .toMutableList().contains(presenter.selectedDeliveryType)
        }
        adapter?.setItem(list)

    }

    fun getProviderLogo(): String? {
        return presenter.getProviderLogo()
    }


    /**
     * Opens address search seeded with the user's first two coordinates, with map selection and
     * current location turned off.
     */
    private fun openAutocompleteDialog() {

        var bundle = Bundle()

        bundle.putInt("point_num_key", 0)
        // Covers the case where the presenter, and with it `userCoords`, has not been created yet;
        // a missing argument throws here too.
        if (!::userCoords.isInitialized)
            userCoords = arguments?.getStringArrayList("user_coords") ?: throw IllegalArgumentException("Location is null")
        bundle.putStringArrayList("user_coords", arrayListOf(userCoords[0], userCoords[1]))
        bundle.putBoolean("show_map_selection", false)
        bundle.putBoolean("show_current_location", false)


        val autocompleteDialog = AutocompleteDialog.newInstance(bundle)
        // A searched address becomes the selection and goes through the same polygon check and
        // map-selection switch as the delivery button.
        autocompleteDialog.listener = object : AutocompleteDialog.OnAddressSelectedListener {
            override fun onAddressSelected(address: Address, number: Int) {
                mapController?.resetWarningMarkerList()
                presenter.selectedAddress = address
                handleDeliveryMode()
                setLayoutState(STATE_MAP_SELECTION, "delivery")

            }
        }
        autocompleteDialog.show(requireActivity().supportFragmentManager)

    }


    /**
     * Stores the state and delivery type in the presenter, then redraws the provider addresses and
     * markers for that type with nothing highlighted.
     */
    private fun setLayoutState(state: Int, deliveryType: String) {

        presenter.screenState = state
        presenter.selectedDeliveryType = deliveryType
        val list = presenter.addressList
        mapController?.drawProviderAddress(
            presenter.provider,
            presenter.addressList as List<ProviderAddress>,
            deliveryType,
            true
        )
        mapController?.clearAndPrepareProviderMarkerList(
            presenter.provider,
            presenter.addressList as List<ProviderAddress>,
            "",
            CollectionHelper.convertStringToList(deliveryType)
        )
        // The root state (0) shows only the receive-type buttons that the presenter reports as
        // available, while any other state shows only the select button.
        root.findViewById<Button>(R.id.btn_select).visibility =
            if (state == 0) GONE else VISIBLE
        root.findViewById<Button>(R.id.btn_inside).visibility =
            if (state == 0 && presenter.availableReceiveTypeList.contains("inside")) VISIBLE else GONE
        root.findViewById<Button>(R.id.btn_pickup).visibility =
            if (state == 0 && presenter.availableReceiveTypeList.contains("pickup")) VISIBLE else GONE
        root.findViewById<Button>(R.id.btn_delivery).visibility =
            if (state == 0 && presenter.availableReceiveTypeList.contains("delivery")) VISIBLE else GONE
        // Weight sum equals the number of visible buttons, e.g. root with pickup and delivery
        // available gives 2, so the visible buttons share the row equally.
        root.findViewById<LinearLayout>(R.id.ll_controls).weightSum =
            listOf(
                root.findViewById<Button>(R.id.btn_select),
                root.findViewById<Button>(R.id.btn_inside),
                root.findViewById<Button>(R.id.btn_pickup),
                root.findViewById<Button>(R.id.btn_delivery)
            )
                .filter { it.visibility == VISIBLE }
                .size.toFloat()

        when {
            state == STATE_ROOT -> {
                //title
                root.findViewById<TextView>(R.id.tv_title).text =
                    preferencesHelper.getText("GREETING_TITLE")
            }
            state == STATE_MAP_SELECTION -> {
                root.findViewById<TextView>(R.id.tv_title).text = getString(R.string.title_address)
            }
            state == STATE_LIST_SELECTION -> {
                root.findViewById<TextView>(R.id.tv_title).text =
                    getString(R.string.select_address)
            }
        }




        when (state) {
            // Root clears the selection and the presenter's selected pairs, restores the select
            // button's normal purpose, and sends the camera back to the city if one is known.
            STATE_ROOT -> {
                root.findViewById<LinearLayout>(R.id.pointer).visibility = GONE
                changeSelectionButtonPurpose(showContent = true)
                root.findViewById<FloatingActionButton>(R.id.fab_back).hide()
                root.findViewById<Button>(R.id.btn_select).isEnabled = true
                presenter.selectedAddress = null
                presenter.resetSelectedPairList()
                defaultCameraLocation?.let {
                    mapController?.moveCameraToPoint(
                        latLng = it,
                        withReverse = false,
                        withAnimation = true,
                        withOffset = true,
                        zoom = 9.5f
                    )
                }
                root.findViewById<RecyclerView>(R.id.rv_addresses).hide()
                root.findViewById<TextView>(R.id.tv_description).show()
                root.findViewById<TextView>(R.id.tv_selected_address).hide()
                // Posted so the controls row is measured; the map offset becomes the inner peek
                // height plus that row's height.
                root.findViewById<LinearLayout>(R.id.bottom_container).post {
                    mapController?.setOffset(
                        (behaviorContent?.peekHeight ?: 0)
                                + root.findViewById<LinearLayout>(R.id.ll_controls).measuredHeight
                    )
                }
            }
            // The pointer is left as `showAddress` set it, so it appears only once an address
            // exists.
            STATE_MAP_SELECTION -> {
                root.findViewById<FloatingActionButton>(R.id.fab_back).show()
                root.findViewById<RecyclerView>(R.id.rv_addresses).hide()
                root.findViewById<TextView>(R.id.tv_description).hide()
                root.findViewById<TextView>(R.id.tv_selected_address).show()
                root.findViewById<LinearLayout>(R.id.bottom_container).post {
                    mapController?.setOffset(
                        (behaviorContent?.peekHeight ?: 0)
                                + root.findViewById<LinearLayout>(R.id.ll_controls).measuredHeight
                    )
                }
            }
            // List mode hides the pointer and enables select only if an address is already
            // selected; arriving from root it is null, so select starts disabled.
            STATE_LIST_SELECTION -> {
                root.findViewById<LinearLayout>(R.id.pointer).visibility = GONE
                root.findViewById<FloatingActionButton>(R.id.fab_back).show()
                root.findViewById<RecyclerView>(R.id.rv_addresses).show()
                root.findViewById<TextView>(R.id.tv_description).hide()
                root.findViewById<TextView>(R.id.tv_selected_address).hide()
                // Filters by the `deliveryType` parameter; this local `list` shadows the
                // unfiltered one read above.
                val list = list.filter {
                    CollectionHelper.convertStringToList((it as ProviderAddress).deliveryType)
                        .toMutableList().contains(deliveryType)
                }
                adapter?.setItem(list)
                root.findViewById<Button>(R.id.btn_select).isEnabled =
                    presenter.selectedAddress != null
            }
        }
    }

    /**
     * Prefers the selected address; if there is none, the current address is used and becomes the
     * selection. With neither, nothing changes.
     */
    fun handleDeliveryMode() {
        when {
            presenter.selectedAddress != null -> presenter.selectedAddress?.let {
                // Outside every polygon, an authorized user gets a disabled select button and a
                // guest gets a sign-up button instead; inside a polygon, the normal enabled select
                // button returns.
                if (!presenter.checkIfAddressExistInPolygon(it))
                    if (presenter.profile.authorized)
                        root.findViewById<Button>(R.id.btn_select).isEnabled = false
                    else changeSelectionButtonPurpose(showContent = false)
                else {
                    changeSelectionButtonPurpose(true)
                    root.findViewById<Button>(R.id.btn_select).isEnabled = true
                }


                mapController?.moveCameraToPoint(
                    latLng = it.location,
                    withReverse = false,
                    withAnimation = true,
                    withOffset = true
                )

                showAddress(it)
            }
            presenter.currentAddress != null -> presenter.currentAddress?.apply {
                if (!presenter.checkIfAddressExistInPolygon(this))
                    if (presenter.profile.authorized)
                        root.findViewById<Button>(R.id.btn_select).isEnabled = false
                    else changeSelectionButtonPurpose(showContent = false)
                else {
                    changeSelectionButtonPurpose(true)
                    root.findViewById<Button>(R.id.btn_select).isEnabled = true
                }

                presenter.selectedAddress = this
                mapController?.moveCameraToPoint(
                    latLng = location,
                    withReverse = false,
                    withAnimation = true,
                    withOffset = true
                )
                showAddress(this)
            }
        }
    }

    /**
     * Null is ignored. Otherwise the pointer is shown, its label is filled with the address
     * without the house part, and the presenter updates the location marker.
     */
    override fun showAddress(address: BaseAddress?) {
        address ?: return
        root.findViewById<LinearLayout>(R.id.pointer).visibility = VISIBLE
        root.findViewById<TextView>(R.id.tv_selected_address).text =
            BusinessUtils.parseAddress(root.context, address, withHouse = false)
        presenter.handleLocationMarker(address.location)
    }

    /**
     * Switches the pointer between a filled look and a stroked look, taking colours from theme
     * attributes.
     */
    override fun showMarkerState(isActive: Boolean) {
        val background =
            if (isActive) R.drawable.bg_polygon_selection_marker else R.drawable.bg_polygon_selection_marker_stroked
        val textColor = if (isActive) R.attr.map_marker_text else R.attr.content_text
        val triangleColor = if (isActive) R.attr.map_marker_bg else R.attr.content_stroke

        root.findViewById<TextView>(R.id.tv_marker).background =
            root.context.getDrawableCompat(background)
        root.findViewById<TextView>(R.id.tv_marker)
            .setTextColor(root.context.getColorFromAttr(textColor))
        root.findViewById<TriangleView>(R.id.triangle)
            .changeColor(root.context.getColorFromAttr(triangleColor))

    }

    override fun showMarkerText(text: String) {
        root.findViewById<TextView>(R.id.tv_marker).text = text
    }

    /**
     * Called after the presenter resolves a reverse request. It runs the same polygon check as
     * `handleDeliveryMode` but leaves the camera where the user moved it.
     */
    override fun handleReverse() {
        presenter.selectedAddress?.let {
            val isAddressExist =
                presenter.checkIfAddressExistInPolygon(it)
            if (!isAddressExist)
                if (presenter.profile.authorized)
                    root.findViewById<Button>(R.id.btn_select).isEnabled = false
                else changeSelectionButtonPurpose(showContent = false)
            else {
                changeSelectionButtonPurpose(true)
                root.findViewById<Button>(R.id.btn_select).isEnabled = true
            }
            showAddress(it)
        }
    }

    /**
     * Swaps both the label and the click action of the select button. `true` restores the
     * selection and dismiss behaviour from `onCreateView`, and `false` turns it into a sign-up
     * entry.
     */
    private fun changeSelectionButtonPurpose(showContent: Boolean) {
        if (showContent) {
            root.findViewById<Button>(R.id.btn_select).text = getString(R.string.button_select)
            root.findViewById<Button>(R.id.btn_select).setOnClickListener {
                // id of the provider address whose delivery polygon contains the selected address
                val providerAddressId = if (presenter.selectedAddress is Address) presenter
                    .addressList
                    .map { it as ProviderAddress }
                    .firstOrNull { address ->
                        address.polygons.any { polygon ->
                            PolygonUtils.isLocationExistInPolygon(
                                point = Point.fromLatLng((presenter.selectedAddress as Address).location),
                                polygon = polygon.polygon
                            )
                        }
                    }
                    ?.addressId
                else null
                presenter.selectedAddress?.let {
                    listener?.onAddressSelected(it, providerAddressId)
                }
                dismiss()
            }
        } else {
            root.findViewById<Button>(R.id.btn_select).text = getString(R.string.menu_sign_up)
            root.findViewById<Button>(R.id.btn_select).setOnClickListener {
                // The dialog stays open under the login screen; when it starts again, `onStart`
                // resets it and refreshes the profile, so the authorized state is read again.
                startActivity(
                    Intent(requireActivity(), LoginActivity::class.java)
                        .putExtra("arg_allow_back_action", true)
                )
                mapController?.resetWarningMarkerList()
            }
        }
    }

    /**
     * Each start, including a return from the login screen, resets to root with unfiltered markers
     * and a normal select button, then reloads the profile. Map calls are no-ops on the first
     * start, before the controller exists.
     */
    override fun onStart() {
        super.onStart()
        setLayoutState(STATE_ROOT, "")
        mapController?.clearAndPrepareProviderMarkerList(
            presenter.provider,
            presenter.addressList as List<ProviderAddress>, "",
            null
        )
        changeSelectionButtonPurpose(showContent = true)
        presenter.refreshProfile()
    }

    /**
     * Warning markers do not survive the dialog being paused.
     */
    override fun onPause() {
        super.onPause()
        mapController?.resetWarningMarkerList()
    }

    /**
     * Sets the sheet to the display height minus one fifteenth (integer division), e.g. 1920 − 128
     * = 1792 px, leaving a strip of the screen above it.
     */
    private fun setupFullHeight(bottomSheet: View) {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val topOffset = height / 15
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = height - topOffset
        bottomSheet.layoutParams = layoutParams
    }

    /**
     * Receives the chosen point and the id of the provider address whose polygon contains it; the
     * id is null for list picks or when no polygon matches.
     */
    interface OnAddressSelectedListener {
        fun onAddressSelected(
            address: com.veltalix.demorestaurant.data.model.base.Point,
            providerAddressId: String?
        )
    }

    /**
     * When unset, selections are dropped silently and the dialog still closes.
     */
    var listener: OnAddressSelectedListener? = null

    companion object {

        /**
         * Screen states stored in `presenter.screenState`; `setLayoutState` and `showProviderInfo`
         * also compare against the literal 0 for the root state.
         */
        const val STATE_ROOT = 0
        const val STATE_MAP_SELECTION = 1
        const val STATE_LIST_SELECTION = 2


        /**
         * The bundle must contain "provider_id" and a "user_coords" list with at least two
         * entries, or the presenter and the search dialog throw.
         */
        fun newInstance(
            bundle: Bundle
        ) = ProviderPolygonInfoDialog().apply { arguments = bundle }

    }

}
