/*
 * Shows a bottom sheet where the user picks an address or shop for each delivery type, with one
 * tab and one ShopAddressListFragment per type. onCreateDialog sizes the sheet and handles the
 * back key. onCreateView hands the provider, cart sum and checkout flag to the presenter. The
 * presenter answers through showFragmentList, which builds the pager and tabs. A pick from any
 * fragment goes to the host listener, either at once or after a confirmation dialog, and then
 * closes the sheet.
 */
package com.veltalix.demorestaurant.ui.dialog.address_shop_selection

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.base.Point
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.dialog.address_shop_selection.fragment.ShopAddressListFragment
import com.veltalix.demorestaurant.ui.dialog.confirmation.ConfirmationDialog
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

/**
 * The no-argument constructor leaves provider, listener and selectedAddress null and
 * selectedDeliveryType uninitialized, so the secondary constructor is the one that gives the
 * dialog its data.
 */
class AddressShopSelectionDialog() : BottomSheetStyledMvpDialog(), AddressShopSelectionView {
    val presenter by moxyPresenter { getKoin().get<AddressShopSelectionPresenter>() }

    /**
     * Host callbacks. A true result from either checkProductRemainders or cartListIsEmpty is
     * enough for a pick to be applied without asking the user.
     */
    interface OnAddressUpdatedListener {
        fun onAddressSelected(address: Point, deliveryType: String)
        fun checkProductRemainders(address: Point): Boolean
        fun cartListIsEmpty(): Boolean
    }

    private lateinit var root: View
    /**
     * Set only in the secondary constructor, and it is read in showFragmentList, so reading it
     * after the no-argument constructor throws UninitializedPropertyAccessException.
     */
    lateinit var selectedDeliveryType: String
    private var provider: Provider? = null
    private var listener: OnAddressUpdatedListener? = null
    private var summaryCost: Double = 0.0
    private var selectedAddress: Point? = null
    private var currentLocation: Point? = null
    private var isOnCheckoutScreenCalled: Boolean = false
    private var confirmationDialog: ConfirmationDialog? = null

    constructor(
        provider: Provider?,
        selectedAddress: Point?,
        currentLocation: Point?,
        summaryCost: Double,
        selectedDeliveryType: String? = null,
        isOnCheckoutScreenCalled: Boolean,
        listener: OnAddressUpdatedListener
    )
            : this() {
        this.provider = provider
        this.listener = listener
        this.summaryCost = summaryCost
        // A null delivery type falls back to "delivery", which decides the tab selected first and
        // is passed to every fragment.
        this.selectedDeliveryType = selectedDeliveryType ?: "delivery"
        this.selectedAddress = selectedAddress
        this.currentLocation = currentLocation
        this.isOnCheckoutScreenCalled = isOnCheckoutScreenCalled
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates a second root that replaces the one from onCreateDialog, so later findViewById
        // calls in showFragmentList act on this returned view.
        root = View.inflate(requireContext(), R.layout.dialog_view_pager_root, null)
        presenter.init(provider, summaryCost, isOnCheckoutScreenCalled)
        root.findViewById<TabLayout>(R.id.tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {

                // Tabs use custom views, so the checked state of the inner text view is toggled by
                // hand to keep the checkable background in step with the selection.
                tab?.customView?.findViewById<AppCompatCheckedTextView>(R.id.tab_item)?.isChecked =
                    true

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<AppCompatCheckedTextView>(R.id.tab_item)?.isChecked =
                    false
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }


        })
        return root
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog =
        super.onCreateDialog(savedInstanceState).apply {
            root = View.inflate(requireContext(), R.layout.dialog_view_pager_root, null)
            setContentView(root)


            // Back is consumed only on ACTION_UP, so one press dismisses once; ACTION_DOWN and
            // other keys return false and are left to default handling.
            setOnKeyListener { _, keyCode, event ->
                return@setOnKeyListener when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        if (event.action == KeyEvent.ACTION_UP) {
                            this@AddressShopSelectionDialog.dismiss()
                            true
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            }
            // The sheet container can only be found after the dialog is shown. Its height is first
            // set to MATCH_PARENT, then setupFullHeight overwrites it, and the behavior opens
            // expanded with skipCollapsed so it never rests collapsed.
            setOnShowListener {
                val bottomSheet = (it as BottomSheetDialog)
                    .findViewById(R.id.design_bottom_sheet) as FrameLayout?
                bottomSheet?.layoutParams?.apply {
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    bottomSheet.layoutParams = this
                    setupFullHeight(bottomSheet)
                    BottomSheetBehavior.from(bottomSheet).apply {
                        skipCollapsed = true
                        setHalfExpandedRatio(0.01f)
                        state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
        }

    override fun showFragmentList(deliveryTypeList: List<String>) {
        provider?.let {
            val isForOrder = (it.minOrderSum.toDoubleOrNull() ?: .0) >= summaryCost
        }

        val deliveries = deliveryTypeList.toMutableList()
        val fragmentList = ArrayList<Fragment>()
        val fragmentTitles = ArrayList<String>()
        // Checked once here, and the same result is handed to every fragment.
        val isPermissionGranted = ContextCompat.checkSelfPermission(
            requireActivity(),
            ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // Titles and fragments are added in list order, so a tab's index equals its type's index
        // in deliveries, which the selection at the end depends on.
        deliveries.forEach { deliveryType ->
            fragmentTitles.add(BusinessUtils.getDeliveryDescription(requireActivity(), deliveryType))
            fragmentList.add(
                ShopAddressListFragment(
                    fragmentType = deliveryType,
                    provider?.providerId,
                    selectedDeliveryType,
                    selectedAddress,
                    currentLocation,
                    isPermissionGranted,
                    object : ShopAddressListFragment.OnAddressChangedListener {
                        override fun onAddressSelected(address: Point, deliveryType: String) {
                            // Fake-point addresses skip the remainder check and the confirmation
                            // and are applied directly.
                            if (address is Address && address.isFakePoint()) {
                                listener?.onAddressSelected(address, deliveryType)
                                dismiss()
                            } else {
                                // Confirmation is asked only when the remainders check is not true
                                // and the cart is not known to be empty. For example, remainders
                                // false with a non-empty cart asks first, while remainders true
                                // applies at once. With a null listener both tests pass, so the
                                // confirmation is shown.
                                if (listener?.checkProductRemainders(address) != true && listener?.cartListIsEmpty() != true) {
                                    showConfirmationDialog(address, deliveryType)
                                } else {
                                    listener?.onAddressSelected(address, deliveryType)
                                    dismiss()
                                }
                            }
                        }
                    }
                )
            )
        }

        val adapter = PagerAdapter(
            requireActivity(), childFragmentManager,
            fragmentList, fragmentTitles
        )
        root.findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        root.findViewById<TabLayout>(R.id.tab)
            .setupWithViewPager(root.findViewById(R.id.view_pager))

        // A limit equal to the page count keeps every page's fragment alive while swiping, so no
        // list is rebuilt.
        root.findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = fragmentList.size

        // With a single delivery type the tab strip is hidden and that type's description becomes
        // the title instead.
        if (deliveries.size == 1) {
            root.findViewById<TabLayout>(R.id.tab).hide()
            root.findViewById<TextView>(R.id.tv_title).text = BusinessUtils.getDeliveryDescription(root.context, deliveries[0])
            root.findViewById<TextView>(R.id.tv_title).show()

        }

        // setupWithViewPager builds the tabs from the adapter titles, so the custom views must be
        // set after it or they would be replaced.
        for (i in 0 until root.findViewById<TabLayout>(R.id.tab).tabCount) {
            root.findViewById<TabLayout>(R.id.tab)
                .getTabAt(i)?.customView = adapter.getTabView(i)
        }
        // When selectedDeliveryType is not in the list, indexOf gives -1 and getTabAt returns
        // null, so nothing is selected and the first tab keeps the checked look set in getTabView.
        root.findViewById<TabLayout>(R.id.tab).getTabAt(deliveries.indexOf(selectedDeliveryType))
            ?.select()
    }

    /**
     * Only builds and shows a new confirmation when isNotShowing reports the current one as not
     * showing, so repeated picks do not stack dialogs. Accept applies the pick and closes both
     * dialogs, while reject closes only the confirmation and leaves this sheet open.
     */
    private fun showConfirmationDialog(address: Point, deliveryType: String) {
        if (confirmationDialog.isNotShowing()) {
            confirmationDialog =
                ConfirmationDialog(
                    getString(R.string.required_cart_changed_by_remainders),
                    object : ConfirmationDialog.ConfirmActionListener {
                        override fun onAccept() {
                            listener?.onAddressSelected(address, deliveryType)
                            confirmationDialog?.dismiss()
                            dismiss()
                        }

                        override fun onReject() {
                            confirmationDialog?.dismiss()
                        }
                    })
            confirmationDialog?.show(requireActivity().supportFragmentManager)
        }
    }


    /**
     * Sets the sheet to nine tenths of the display height using integer division. For example,
     * 2000 px gives a compensation of 200, so the height is 1800.
     */
    private fun setupFullHeight(bottomSheet: View) {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        // leave a tenth of the screen height uncovered
        val compensation = height / 10
        val finalHeight = height - compensation
        val params = bottomSheet.layoutParams
        params.height = finalHeight
        bottomSheet.layoutParams = params
    }

    /**
     * Serves the prebuilt fragment instances and titles by index, so getItem returns the same
     * object each time instead of creating a new one.
     */
    private class PagerAdapter(
        val context: Context,
        fm: FragmentManager,
        val fragmentList: List<Fragment>,
        val fragmentTitles: List<String>
    ) : FragmentPagerAdapter(
        fm
    ) {

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getPageTitle(position: Int): String {
            return fragmentTitles[position]
        }

        /**
         * Inflates the custom tab view with the checkable background. Position 0 starts checked to
         * match the first tab that TabLayout selects by default, and later selection changes go
         * through the listener in onCreateView.
         */
        fun getTabView(position: Int): View {
            val v: View =
                LayoutInflater.from(context).inflate(R.layout.item_shop_address_selector, null)
            v.findViewById<AppCompatCheckedTextView>(R.id.tab_item).text = fragmentTitles[position]
            v.findViewById<AppCompatCheckedTextView>(R.id.tab_item).background =
                getDrawableCompat(context, R.drawable.bg_category_checkable)

            if (position == 0)
                v.findViewById<AppCompatCheckedTextView>(R.id.tab_item).isChecked = true

            return v
        }
    }
}
