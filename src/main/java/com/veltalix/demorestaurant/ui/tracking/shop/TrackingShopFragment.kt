/*
 * Shows one shop order's tracking screen inside a TrackingActivity: it fills the order time,
 * phone, payment, address, product photos, a two-step status indicator, the cart summary and the
 * rating prompt, and it forwards the order, car and addresses to the activity's map controller.
 * The Moxy presenter pushes data in through the TrackingShopView callbacks, and the fragment
 * answers the TrackingInterface questions about which actions to offer. While the fragment is
 * started, a main-thread Handler polls the presenter for fresh order info. initVars must run
 * before showCartData, because it sets the lateinit currency that the summary text reads.
 */
package com.veltalix.demorestaurant.ui.tracking.shop

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.const_.BusinessConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.LocalizationActivity
import com.veltalix.demorestaurant.ui.dialog.call.CallDialog
import com.veltalix.demorestaurant.ui.dialog.cart_list.CartListFragmentDialog
import com.veltalix.demorestaurant.ui.dialog.review.ReviewDialog
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.TrackingInterface
import com.veltalix.demorestaurant.ui.tracking.shop.list.ProductImageAdapter
import com.veltalix.demorestaurant.util.AndroidUtils
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.runnable
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDp
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import moxy.MvpAppCompatFragment
import moxy.ktx.MoxyKtxDelegate
import org.koin.android.ext.android.getKoin

/**
 * Each view lookup goes through requireView(), so these callbacks must only arrive between
 * onViewCreated and view destruction. Each cast to TrackingActivity, apart from the one in
 * showOrder, throws if the fragment is hosted by another activity.
 */
class TrackingShopFragment : MvpAppCompatFragment(R.layout.fragment_tracking_shop), TrackingShopView,
    TrackingInterface {

    /**
     * The handler and runnable are kept together so the current polling loop can be found and
     * cancelled later. Both stay null until the first onStart.
     */
    private var handlerOrderInfo: Handler? = null
    private var runnableOrderInfo: Runnable? = null
    /**
     * Set once in onViewCreated from the "id" argument and reused by every poll.
     */
    private lateinit var orderId: String

    /**
     * Kept so that a tap on the summary opens a new cart dialog only when the previous one is not
     * showing.
     */
    private var dialogCardList: CartListFragmentDialog? = null

    private var productPhotoAdapter: ProductImageAdapter? = null

    lateinit var currency: String
    lateinit var tariff: Tariff
    /**
     * Passed to the adapter when it is created; later photo lists go to the adapter through
     * setItems instead of this field.
     */
    var imageList: List<Pair<String, String>> = emptyList()

    /**
     * Guards the one-time bottom container sizing in showOrderTracking; it is cleared after the
     * first posted measurement.
     */
    private var updateBottomSheet = true

    /**
     * Moxy keys the presenter by this tag, and the factory resolves TrackingShopPresenter from
     * Koin's root scope with no qualifier or parameters.
     */
    private val presenterDelegate =
        MoxyKtxDelegate<TrackingShopPresenter>(mvpDelegate, TrackingShopPresenter::class.java.name + ".presenter", {
            getKoin().scopeRegistry.rootScope.get(
                clazz = TrackingShopPresenter::class,
                qualifier = null,
                parameters = null
            )
        })
    val presenter by presenterDelegate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        productPhotoAdapter = ProductImageAdapter(imageList)

        requireView().findViewById<RecyclerView>(R.id.rv_photo).adapter = productPhotoAdapter

        // A missing "id" argument fails fast here, before the decoration or the presenter is set
        // up.
        orderId = arguments?.getString("id") ?: throw IllegalArgumentException("Unknown order id")

        val borderSize = resources.getDimensionPixelSize(R.dimen.space_medium_ml)
        val borderSizeForAdapter = resources.getDimensionPixelSize(R.dimen.space_large_s)
        val itemPadd = resources.getDimensionPixelSize(R.dimen.space_medium_m)
        // The decoration gets the fragment itself along with the two border sizes and the item
        // padding.
        val decoration =
            TrackingShopItemDecoration(borderSizeForAdapter, borderSize, this, itemPadd)
        requireView().findViewById<RecyclerView>(R.id.rv_photo).addItemDecoration(decoration)

        // Called last, so the adapter and the decoration already exist when the presenter starts
        // sending data.
        presenter.init(orderId)
    }

    override fun isAllowContactUs(): Boolean {
        // Contact is offered only when the presenter has at least one city contact and the stored
        // SHOW_CALL_BUTTON text is exactly "0"; an empty contact list turns it off whatever the
        // preference says.
        return presenter.getCityContact().isNotEmpty() && (BusinessUtils.preferencesHelper.getText("SHOW_CALL_BUTTON") == "0")
    }

    override fun isAllowCancel(): Boolean {
        return false
    }

    override fun isAllowChat(): Boolean {
        return false
    }

    override fun isShowMap(): Boolean {
        // The map shows only if the courier-on-map preference is on and the current order status
        // is not in STATUSES_FINISHED.
        return (BusinessUtils.preferencesHelper.isPrefEnabled("PREF_SHOW_COURIER_ON_THE_MAP") &&
                presenter.order?.status !in BusinessConstants.STATUSES_FINISHED)
    }

    override fun onContactUsSelected() {
        CallDialog(presenter.getCityContact(),
            false,
            object : CallDialog.OnCallReceiverSelected {
                override fun onSelected(selectedType: CityContact) {
                    // A contact of type CALL_DRIVER_BY_ATS does nothing here. Every type not
                    // matched below falls through to the final dial intent.
                    if (selectedType.type != "CALL_DRIVER_BY_ATS") {
                        if (selectedType.type == "CONTACT_TYPE_UNKNOWN_WHATSAPP") {
                            // If the messenger package is missing, the user is sent to the store
                            // page from getMarketIntent instead of a chat link.
                            if (!AndroidUtils.isAppAvailable(
                                    requireContext(),
                                    "com.whatsapp"
                                )
                            ) {
                                startActivity(AndroidUtils.getMarketIntent("com.whatsapp"))
                            } else {
                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://api.whatsapp.com/send?phone=${selectedType.value}")
                                )
                                startActivity(intent)
                            }
                        } else if (selectedType.type == "CONTACT_TYPE_UNKNOWN_VIBER") {
                            // Uses the same pattern: open the store when the package is absent,
                            // otherwise open an add-number link pinned to that package with
                            // setPackage.
                            if (!AndroidUtils.isAppAvailable(requireContext(), "com.viber.voip")) {
                                startActivity(AndroidUtils.getMarketIntent("com.viber.voip"))
                            } else {
                                val uri = String.format("viber://add?number=%s",
                                    selectedType.value)
                                val intent =  Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                                intent.setPackage("com.viber.voip")
                                startActivity(intent)
                            }
                        } else if (selectedType.type == "CALL_OFFICE") {
                            // ACTION_DIAL only fills the dialer with the number, so no call
                            // permission is needed.
                            startActivity(Intent(Intent.ACTION_DIAL, "tel:${selectedType.value}".toUri()))
                        } else if (selectedType.type == "CONTACT_TYPE_UNKNOWN_TELEGRAM") {
                            if (AndroidUtils.isAppAvailable(requireActivity(), "org.telegram.messenger")) {
                                var username = selectedType.value
                                // The leading web prefix is swapped for "@" so that both link and
                                // handle forms go through the same resolve path.
                                if (username.startsWith("https://t.me/")) {
                                    username = username.replace("https://t.me/", "@")
                                }
                                val uri = String
                                    .format("tg://resolve?domain=%s", username.subSequence(1, username.length))
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                            } else {
                                Toast.makeText(requireActivity(), "Telegram не установлен", Toast.LENGTH_SHORT).show()
                            }
                        } else if (selectedType.type == "CONTACT_TYPE_UNKNOWN_LINK") {
                            // A link of arbitrary scheme may have no handler, so
                            // ActivityNotFoundException is caught and shown as a toast rather than
                            // crashing.
                            try {
                                startActivity(Intent(Intent.ACTION_VIEW, selectedType.value.toUri()))
                            } catch (ex: ActivityNotFoundException) {
                                Toast.makeText(requireContext(),
                                    getString(R.string.required_app_for_link),
                                    Toast.LENGTH_LONG).show()

                            }
                        } else {
                            startActivity(Intent(Intent.ACTION_DIAL,
                                String.format("tel:%s", selectedType.value).toUri()))
                        }
                    }
                }
            }).show(requireActivity().supportFragmentManager)
    }

    override fun showOrderTracking(orderStatus: String,
        orderTime: String?,
        phone: String,
        payment: String,
         isDelivery: Boolean,
        address: String,
        imageList: List<Pair<String, String?>>,
        addressList: List<Address>,
    ) {

        // When there is no order time the field is hidden rather than left blank.
        if (orderTime != null) {
            requireView().findViewById<TextInputEditText>(R.id.tv_order_time).setText(orderTime.toString())
            requireView().findViewById<TextInputEditText>(R.id.tv_order_time).show()
        } else {
            requireView().findViewById<TextInputEditText>(R.id.tv_order_time).hide()
        }

        requireView().findViewById<TextInputEditText>(R.id.tv_phone).setText(phone)

        val payLabel = BusinessUtils.getPaymentLabel(requireContext(), payment)
        requireView().findViewById<TextInputEditText>(R.id.tv_payment).setText(payLabel)

        val adapter = (requireActivity() as TrackingActivity).mapContoller
        // The map is told to show the user's location only when fine location is already granted;
        // nothing here asks for the permission.
        val hasLocationPermission = ContextCompat.checkSelfPermission(requireActivity(),
            android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

        // The controller is nullable, so all three map updates are skipped while the activity has
        // no controller.
        adapter?.setShowCurrentLocation(hasLocationPermission)
        (requireActivity() as TrackingActivity).mapContoller?.setAddressList(addressList)
        (requireActivity() as TrackingActivity).mapContoller?.onUpdatePoints(false)

        // Only the hint string changes between delivery and the other mode; the address text is
        // the same.
        if (isDelivery) {
            requireView().findViewById<TextInputLayout>(R.id.l_address).hint = getString(R.string.title_address)
        } else {
            requireView().findViewById<TextInputLayout>(R.id.l_address).hint = getString(R.string.address)
        }
        requireView().findViewById<TextInputEditText>(R.id.tv_address).setText(address)

        // Null photo values become empty strings, because the adapter takes non-null pairs.
        productPhotoAdapter?.setItems(imageList.map { Pair(it.first, it.second.orEmpty()) })

        // The status string picks one of three layouts: "completed" and "rejected" both mark the
        // right step as reached, with an accept or a cancelled icon, and any other status keeps
        // the left step active and the right one disabled.
        val isCompleted = (orderStatus == "completed")
        if (isCompleted) {
            // For a completed card payment, the presenter's order pan is overwritten with the card
            // payment label.
            if(payment == "CARD"){
                presenter.order?.pan = getString(R.string.payment_type_card)
            }

            requireView().findViewById<ImageButton>(R.id.img_left).isEnabled = false
            requireView().findViewById<ImageButton>(R.id.img_right).isEnabled = true
            requireView().findViewById<ImageButton>(R.id.img_right).setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.selector_status_accept, activity?.theme))
            requireView().findViewById<TextView>(R.id.status_right).text = getString(R.string.status_delivered)

            requireView().findViewById<TextView>(R.id.status_left).setTextColor(
                requireActivity().getColorFromAttr(R.attr.content_stroke))
            requireView().findViewById<TextView>(R.id.status_right).setTextColor(
                requireActivity().getColorFromAttr(R.attr.content_text))
        } else if (orderStatus == "rejected") {
            requireView().findViewById<ImageButton>(R.id.img_left).isEnabled = false
            requireView().findViewById<ImageButton>(R.id.img_right).isEnabled = true
            requireView().findViewById<ImageButton>(R.id.img_right).setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.selector_status_cancelled, activity?.theme))
            requireView().findViewById<TextView>(R.id.status_right).text = getString(R.string.status_rejected)

            requireView().findViewById<TextView>(R.id.status_left).setTextColor(
                requireActivity().getColorFromAttr(R.attr.content_stroke))
            requireView().findViewById<TextView>(R.id.status_right).setTextColor(
                requireActivity().getColorFromAttr(R.attr.content_text))
        } else {
            requireView().findViewById<ImageButton>(R.id.img_left).isEnabled = true
            requireView().findViewById<ImageButton>(R.id.img_left).setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.selector_status_accept, activity?.theme))

            requireView().findViewById<ImageButton>(R.id.img_right).isEnabled = false
            requireView().findViewById<TextView>(R.id.status_right).text = getString(R.string.status_delivered)

            requireView().findViewById<TextView>(R.id.status_left).setTextColor(
                requireActivity().getColorFromAttr(R.attr.content_text))
            requireView().findViewById<TextView>(R.id.status_right).setTextColor(
                requireActivity().getColorFromAttr(R.attr.content_stroke))
        }

        // The post runs after layout, so measuredHeight of the top content is real. The activity
        // then gets that height plus 2dp, and only on the first call that reaches here.
        if (isShowMap() && updateBottomSheet) {
            requireView().findViewById<LinearLayout>(R.id.content_top).post {
                (activity as TrackingActivity).configBottomContainer(requireView().findViewById<LinearLayout>(R.id.content_top).measuredHeight + 2.getDp())
                updateBottomSheet = false
            }
        }
    }

    override fun showRating(rating: Int?, orderId: String) {
        // Rating is prompted only when the order has no rating yet; a rated order hides the whole
        // block.
        requireView().findViewById<View>(R.id.l_rating).visibility = if (rating != null) View.GONE else View.VISIBLE
        if (rating == null) {
            // Each change of the bar opens a ReviewDialog with the chosen star value, for example
            // 4.0, and the listener object is given this fragment to be told when the rating is
            // done.
            requireView().findViewById<View>(R.id.l_rating)
                .findViewById<AppCompatRatingBar>(R.id.rb_review)
                .onRatingBarChangeListener =
                RatingBar.OnRatingBarChangeListener { _, fl, _ ->

                    ReviewDialog(orderId,
                        fl,
                        TrackingShopOrderRatedListener(this)).show(
                        requireActivity().supportFragmentManager)
                }
        }
    }

    override fun showCartData(cartCost: String,
        cartList: List<CartItem>,
        tariffName: String,
        deliveryCost: String,
        deliveryType: String,
        summaryCost: String,
    ) {
        val summaryCostNormalized = RoundUtils.normalizeCost(summaryCost)

        // Builds text such as "3 products, 1250 ₽" from the plural resource with the cart size and
        // the normalized total. The lateinit currency must already be set here.
        requireView().findViewById<TextView>(R.id.tv_cart_summary).text =
            "${requireActivity().resources.getQuantityString(R.plurals.product,
                cartList.size,
                cartList.size)}, $summaryCostNormalized $currency"

        requireView().findViewById<TextView>(R.id.tv_cart_summary).setOnClickListener {
            if (dialogCardList.isNotShowing()) {
                // The dialog gets the raw summaryCost rather than the normalized one, along with
                // the currency.
                dialogCardList = CartListFragmentDialog(
                    cartCost,
                    cartList,
                    tariffName,
                    deliveryCost,
                    deliveryType,
                    summaryCost,
                    currency).also { it.show(requireActivity().supportFragmentManager) }
            }
        }

        (activity as TrackingActivity).showScreenState(ScreenState.Success(), isAllowContactUs() || isAllowCancel())
    }

    /**
     * A safe cast is used here, so a different host activity just skips the map, status and title
     * update instead of throwing.
     */
    override fun showOrder(order: Order) {
        (activity as? TrackingActivity)?.apply {
            this.mapContoller?.setOrder(order)
            order.statusId?.let { this.setStatus(it) }
            // With an empty order number the title is just the plain order label, without "№".
            this.supportActionBar?.title = if (order.orderNumber.isNotEmpty()) "${getString(R.string.order)} №${order.orderNumber}" else getString(R.string.order)
        }
    }

    override fun showCar(car: Car) {
        (requireActivity() as TrackingActivity).mapContoller?.onCarBusyEvent(car)
    }

    /**
     * Puts the activity in Loading state and fixes the currency symbol from the profile's balance
     * currency before any cart data is shown.
     */
    override fun initVars(profile: Profile, order: Order) {
        (activity as TrackingActivity).updateButtonState()
        (activity as TrackingActivity).showScreenState(ScreenState.Loading, isAllowContactUs() || isAllowCancel())
        currency = BusinessUtils.getCurrencySymbol(requireContext(), profile.balanceCurrency)
        (requireActivity() as TrackingActivity).mapContoller?.setOrder(order)
    }

    /**
     * isAllowCancel always returns false, so the flag passed to the activity reduces to
     * isAllowContactUs.
     */
    override fun showScreenState(screenState: ScreenState) {
        (activity as TrackingActivity).showScreenState(screenState, isAllowContactUs() || isAllowCancel())
    }

    override fun onCancelSelected() {}

    /**
     * Poll interval: 30000 ms while the courier-on-map preference is on, otherwise
     * AppConstants.ONE_MINUTE_IN_MILLIS.
     */
    fun initCheckingOrderInfo(processing: Boolean) {
        val delay = if ((requireActivity() as LocalizationActivity).preferencesHelper.isPrefEnabled(
                "PREF_SHOW_COURIER_ON_THE_MAP")){
            30000L
        } else {
            AppConstants.ONE_MINUTE_IN_MILLIS
        }

        if (processing) {
            // Any earlier loop is removed first, so repeated starts never leave two loops polling
            // side by side.
            runnableOrderInfo?.apply {
                handlerOrderInfo?.removeCallbacks(this)
            }

            // Polls the order info and reschedules itself
            val runnable = runnable {
                presenter.requestOrderInfo(orderId)
                handlerOrderInfo?.postDelayed(this, delay)
            }

            val handler = Handler(Looper.getMainLooper())

            // post runs the first request at once; later requests follow every delay ms after
            // that.
            handler.post(runnable)
            handlerOrderInfo = handler
            runnableOrderInfo = runnable
        } else {
            // Stopping only removes the pending callback. The handler and runnable are kept, and
            // the next start replaces them.
            runnableOrderInfo?.apply {
                handlerOrderInfo?.removeCallbacks(this)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Polling is tied to the started state: it begins on each onStart and ends in onStop, so
        // no requests run while the screen is not visible.
        initCheckingOrderInfo(true)
    }

    override fun onStop() {
        super.onStop()
        initCheckingOrderInfo(false)
    }
}
