/*
 * Shows a full-height bottom sheet where the user types a street and picks an address from a
 * suggestion list. The choice goes back to a listener together with the point index the dialog was
 * opened for. The arguments read in setupDialog decide the first query: a non-GPS label runs an
 * autocomplete search, and anything else loads the client's saved addresses. Later queries
 * (typing, clearing) also go through the view model, and their results come back through the
 * addresses observer set in onCreate, which updates both addressList and the adapter. Picking a
 * "CURRENT" address without fine-location permission starts the permission flow instead of the
 * callback, and the dialog closes in either case.
 */
package com.veltalix.demorestaurant.ui.dialog.autocomplete

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledDialog
import com.veltalix.demorestaurant.ui.dialog.autocomplete.list.AutocompleteAddressAdapter
import com.veltalix.demorestaurant.util.ui.UiUtils
import kotlinx.android.synthetic.main.dialog_autocomplete.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class AutocompleteDialog : BottomSheetStyledDialog() {

    private lateinit var userCoords: ArrayList<String>
    /**
     * Main-looper handler that delays autocomplete queries while the user types.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var label: String = ""
    private var isGps = false
    private var index: Int = 0
    private var orderAddressSize: Int = 0
    private var addressList: MutableList<Address> = mutableListOf()
    /**
     * Becomes true once the sheet has slid fully open (offset 1); after that, any slide hides the
     * keyboard.
     */
    private var isDataPrepared = false
    private var addressAdapter: AutocompleteAddressAdapter? = null
    private var withCurrentLocation = false
    private var withMapSelection = false

    private val profileRepository: ProfileRepository by inject()
    private val autocompleteViewModel: AutocompleteViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is null-checked because it is only created later, in setupDialog.
        autocompleteViewModel.addresses.observe(this, Observer { list ->
            Timber.d("Observe addresses $list")
            list?.let {
                addressList = it.toMutableList()
                addressAdapter?.setItems(it)
            }
        })
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.dialog_autocomplete, null)
        dialog.setContentView(contentView)
        // Argument keys written by whoever builds the bundle for newInstance; user_coords is
        // required, and !! throws if it is missing.
        label = requireArguments().getString("point_label", "")
        isGps = requireArguments().getBoolean("point_is_gps", false)
        index = requireArguments().getInt("point_num_key")
        userCoords = requireArguments().getStringArrayList("user_coords")!!
        withCurrentLocation = requireArguments().getBoolean("show_current_location")
        withMapSelection = requireArguments().getBoolean("show_map_selection")

        contentView.ed_street.requestFocus()
        UiUtils.showKeyboard(requireContext(), contentView.ed_street)
        // The text is prefilled before the TextWatcher is attached at the end of this method, so
        // setText fires no delayed query and the search is started directly here.
        if (label.isNotEmpty() && !isGps) {
            contentView.ed_street.setText(label)
            // Puts the cursor after the prefilled label.
            contentView.ed_street.setSelection(label.length)
            autocompleteViewModel.getAutocompleteResult(
                label,
                profileRepository.getProfile(),
                LatLng(
                    userCoords[0].toDouble(),
                    userCoords[1].toDouble()
                )
            )
        } else {
            autocompleteViewModel.fetchClientAddresses(
                profileRepository.getProfile(),
                LatLng(
                    userCoords[0].toDouble(),
                    userCoords[1].toDouble()
                ), withCurrentLocation, withMapSelection
            )
        }

        // With a non-empty phone the adapter starts from an empty list, and its items arrive later
        // through the observer's setItems.
        if (profileRepository.getProfile().phone.isNotEmpty()) {
            addressList = mutableListOf()
        }

        addressAdapter = AutocompleteAddressAdapter(
            requireContext(),
            addressList,
            object : AutocompleteAddressAdapter.AddressSelectedListener {
                override fun onAddressSelected(address: Address) {
                    // Every address other than a map selection or the current location is tagged
                    // AUTOCOMPLETE, which changes the passed Address object itself.
                    if (address.useType != "SELECT_ON_THE_MAP" && address.useType != "CURRENT")
                        address.useType = "AUTOCOMPLETE"
                    UiUtils.hideKeyboard(requireActivity(), contentView.ed_street)
                    // Current location is only reported once fine-location permission is granted;
                    // otherwise the permission flow starts and the listener is not called.
                    if (address.useType == "CURRENT") {
                        if (ActivityCompat.checkSelfPermission(
                                requireActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            listener?.onAddressSelected(address, index)
                        } else {
                            checkLocationPermissions()
                        }
                    } else {
                        listener?.onAddressSelected(address, index)
                    }
                    // Runs on every path, so the dialog closes even while a permission request or
                    // the settings screen is still pending.
                    dismiss()
                }
            })
        contentView.rv_addresses.adapter = addressAdapter
        // A tap on the end drawable closes the dialog when empty, otherwise clears the text
        contentView.ed_street.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {

                // Treats any touch whose screen x lies within twice the right drawable's width of
                // the field's right edge as a tap on that icon, so the field needs a right
                // compound drawable. For example, right 1000 and drawable width 48 give hits at
                // rawX ≥ 904.
                if (event.rawX >= (contentView.ed_street.right - contentView.ed_street.compoundDrawables[2].bounds.width() * 2)) {
                    if (contentView.ed_street.text.isNullOrEmpty()) {
                        UiUtils.hideKeyboard(requireActivity(), contentView.ed_street)
                        dismiss()
                    } else {
                        contentView.ed_street.text?.clear()
                        // With a phone on the profile, clearing reloads saved addresses; without
                        // one, the list is only emptied locally. The clear also fires
                        // onTextChanged with length 0, which queues no query.
                        if (profileRepository.getProfile().phone.isNotEmpty()) {
                            autocompleteViewModel.fetchClientAddresses(
                                profileRepository.getProfile(), LatLng(
                                    userCoords[0].toDouble(), userCoords[1].toDouble()
                                ), withCurrentLocation, withMapSelection
                            )
                        } else {
                            addressList.clear()
                            addressAdapter?.setItems(addressList)
                        }
                    }
                }
            }

            // Returns false so the EditText still handles the touch as usual for focus and cursor
            // placement.
            false
        }

        contentView.ed_street.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                autocompleteViewModel.mText.postValue(s.toString())

                // Queries start at three characters. Each keystroke posts its own runnable 500 ms
                // ahead and none is cancelled, and s.toString() is read when the runnable runs,
                // not when it was posted.
                if ((s?.length ?: 0) >= 3) {
                    handler.postDelayed({
                        autocompleteViewModel.getAutocompleteResult(
                            s.toString(),
                            profileRepository.getProfile(),
                            LatLng(
                                userCoords[0].toDouble(),
                                userCoords[1].toDouble()
                            )
                        )
                    }, 500L)
                }
            }

        })
    }

    /**
     * Does nothing if permission is already granted. When a rationale should be shown, Android 10
     * and later first show an explanation dialog with the request behind OK, while older versions
     * request at once. When no rationale is due, the app's system settings page opens instead.
     */
    private fun checkLocationPermissions() {
        val activity = requireActivity()
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val dialog = AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.required_location_permissions))
                        .setNegativeButton(getString(R.string.button_cancel)) { dialog, _ ->
                            dialog.dismiss()
                        }.setPositiveButton(getString(R.string.button_ok)) { _, _ ->
                            ActivityCompat.requestPermissions(
                                activity,
                                AppConstants.LOCATION_PERMISSIONS, AppConstants.REQUEST_CODE_PERMISSION_LOCATION
                            )
                        }.create()
                    dialog.show()
                } else {
                    ActivityCompat.requestPermissions(
                        activity,
                        AppConstants.LOCATION_PERMISSIONS, AppConstants.REQUEST_CODE_PERMISSION_LOCATION
                    )
                }
            } else {
                val intent =
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}"))
                activity.startActivity(intent)
            }
        }
    }




    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet setup waits for the show listener because the design_bottom_sheet container
        // exists only once the dialog is shown; !! throws if it is absent.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet: FrameLayout =
                bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(bottomSheet)
            setupFullHeight(bottomSheet)
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Together with skipCollapsed, any drag that reaches the collapsed state
                    // closes the dialog instead of leaving a peeking sheet.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    if (isDataPrepared)
                        UiUtils.hideKeyboard(requireActivity(), dialog.currentFocus)

                    if (slideOffset == 1f)
                        isDataPrepared = true

                }
            })
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Stops the keyboard from resizing or panning the window, so the full-height sheet
            // keeps its size while typing.
            bottomSheetDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }

        // Back closes the dialog on key release and consumes that event; the key-down event is
        // passed on.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                true
            } else false
        }

        return dialog
    }


    private fun setupFullHeight(bottomSheet: View) {
        val displayMetrics = DisplayMetrics().also {
            requireActivity().windowManager.defaultDisplay.getMetrics(it)
        }
        // Leaves a strip of 1/45 of the screen height (integer division) uncovered, e.g. 2340 px
        // gives 2340 − 52 = 2288 px.
        val peekHeight = displayMetrics.heightPixels - displayMetrics.heightPixels / 45

        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = peekHeight
        bottomSheet.layoutParams = layoutParams
    }

    /**
     * Set by the caller after newInstance; if it stays null, a selection is dropped but the dialog
     * still closes.
     */
    var listener: OnAddressSelectedListener? = null

    interface OnAddressSelectedListener {
        fun onAddressSelected(address: Address, index: Int)
    }

    companion object {
        /**
         * The bundle must carry the keys read in setupDialog, at least a user_coords list with two
         * numeric entries.
         */
        fun newInstance(bundle: Bundle): AutocompleteDialog {
            val fragment = AutocompleteDialog()
            fragment.arguments = bundle
            return fragment
        }
    }
}
