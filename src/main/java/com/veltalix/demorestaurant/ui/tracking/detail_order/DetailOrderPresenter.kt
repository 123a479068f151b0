/*
 * Shows one order's details. When the first view attaches, it loads the cached order, profile and
 * city, then asks the server for the order's current info. handleOrder merges that info into the
 * order, stores the order's addresses and the order itself, and sends the view its status, cost,
 * tips, rating, report and reject commands. sendTipForWorker and rejectOrderRequest are server
 * calls started from the view, and each moves the screen from Loading to Success or Warning. The
 * lateinit order and profile are set only in onFirstViewAttach, so every other method relies on
 * that call having run first.
 */
package com.veltalix.demorestaurant.ui.tracking.detail_order

import android.content.Context

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.response.order.AddressItem
import com.veltalix.demorestaurant.data.network.response.order.CarData
import com.veltalix.demorestaurant.data.network.response.order.OrderInfo
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.order.AddressItemToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.tenant.TipsValuesToTipsMapper
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.HashMD5

import io.reactivex.disposables.Disposable

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import moxy.MvpPresenter

class DetailOrderPresenter(val context: Context,
                           private val profileRepository: ProfileRepository,
                           private val orderRepository: OrderRepository,
                           private val tenantRepository: TenantRepository,
                           private val addressItemToAddressMapper: AddressItemToAddressMapper,
                           private val tipsValuesToTipsMapper: TipsValuesToTipsMapper,
                           private val preferencesHelper: PreferencesHelper,
                           val orderId: String,
                           val orderType: String,
                           val withShowTips: Boolean): MvpPresenter<DetailOrderView>() {

    /**
     * Taken from the cached status before any server data arrives, so a later status from the
     * server can be compared with how the order started.
     */
    var isPreOrderInitially: Boolean = false
    lateinit var order: Order
    lateinit var profile: Profile
    /**
     * Kept nullable, and getDispatcherPhone returns an empty string while it is null.
     */
    var city: City? = null
    /**
     * Holds the addresses from the last handleOrder call, after each was given an order id, a
     * position and a hash.
     */
    var addressList: List<Address> = emptyList()

    override fun onFirstViewAttach() {
        // A missing cached order falls back to a blank Order, which handleOrder then fills from
        // the server response.
        order = orderRepository.getOrder(orderId) ?: Order()
        profile = profileRepository.getProfile()
        city = tenantRepository.getCity(profile.cityId)

        // Must run before requestOrderInfo, because handleOrder overwrites order.status with the
        // server's status group.
        if (order.status == "pre_order") {
            isPreOrderInitially = true
        }

        requestOrderInfo()
    }

    private fun requestOrderInfo() {
        // Success hands the info to handleOrder. An error prints the stack trace and shows a
        // Warning whose text comes from ErrorUtils' string resource for that throwable.
        orderRepository.requestOrderInfo(profile, isPreOrderInitially, false, orderId, orderType, object : RequestCallbackListener {
            override fun onSuccess(orderInfo: OrderInfo) {
                handleOrder(orderInfo)
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }

            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onPostExecute() {
            }
        })
    }

    fun handleOrder(orderInfo: OrderInfo) {
        // Used only to build the display string for orderTime, in the device's default locale.
        val dateFormat: DateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())

        order.let { tempOrder ->
            tempOrder.orderId = orderInfo.orderId.toString()
            tempOrder.orderNumber = orderInfo.orderNumber ?: ""
            // Date(x).time returns x unchanged, so the stored value is (orderTime - timeOffset) *
            // 1000. For example, 1,000,100 and 100 give 1,000,000,000, and the same number goes
            // into createTime below.
            tempOrder.orderTime = dateFormat.format(Date((orderInfo.orderTime - orderInfo.timeOffset).toLong()).time * 1000)
            tempOrder.createTime = Date((orderInfo.orderTime - orderInfo.timeOffset).toLong()).time * 1000
            tempOrder.status = orderInfo.statusGroup
            tempOrder.statusId = orderInfo.statusId.toString()
            tempOrder.statusLabel = orderInfo.statusName ?: ""
            tempOrder.statusDescription = orderInfo.statusDescription

            if (tempOrder.status == "rejected") {
                tempOrder.statusDescription = orderInfo.statusDescription
            }

            // A completed order takes predvPrice as its fixed cost. An order that began as a
            // pre-order and has left pre_order status opens live tracking with type "TAXI".
            if (tempOrder.status != "rejected") {
                if (tempOrder.status == "completed") {
                    tempOrder.fixCost = orderInfo.predvPrice
                } else {
                    if (isPreOrderInitially && tempOrder.status != "pre_order") {
                        viewState.startTracking(tempOrder.orderId, tempOrder.orderNumber, "TAXI")
                    }
                }
            }

            // predvPrice is applied first, and detailCostInfo.summaryCost replaces it when
            // present, so the detailed cost wins when both exist.
            orderInfo.predvPrice?.let { tempOrder.summaryCost = it }
            orderInfo.detailCostInfo?.summaryCost?.let { tempOrder.summaryCost = orderInfo.detailCostInfo?.summaryCost ?: "" }
            orderInfo.tariff?.let { tempOrder.tariffName = orderInfo.tariff?.name }

            // Show report button if order is already completed
            if (tempOrder.status == "completed" && orderInfo.orderReportLink != null) {
                viewState.showReportButton(orderInfo.orderReportLink!!)
            }

            // The rating is shown only when the server's status group is completed.
            if (orderInfo.statusGroup == "completed") {
                viewState.showRating(orderInfo.rating)
            } else if (orderInfo.statusGroup == "rejected") {
            }

            orderInfo.payment?.let { tempOrder.paymentType = it.type }

            // Show tips for worker if paid by card and not preorder
            if (!isPreOrderInitially && preferencesHelper.isPrefEnabled("DISPLAY_TIPS")) {
                if (withShowTips &&
                        tempOrder.paymentType == "CARD" &&
                        tempOrder.status == "completed" &&
                        orderInfo.carData != null) {
                    viewState.showTips(tipsValuesToTipsMapper.responseToCached(
                            preferencesHelper.getText("TIPS_VALUES")), tempOrder.summaryCost ?: "0")
                }
            }

            // Store addresses in DB
            val addressListResponse: List<AddressItem> = orderInfo.address
            val listAddresses: List<Address> = addressItemToAddressMapper.responseToCachedList(addressListResponse)

            // Each address gets the order's local id, its index in the response as its position,
            // and a hash of street + house + label. It is then written through updateAddress, so
            // the stored order matches the server's order.
            for ((position, address) in listAddresses.withIndex()) {
                address.orderId = tempOrder.id
                address.position = position
                address.hash = HashMD5.getHash(address.street + address.house + address.label)
                orderRepository.updateAddress(address)
            }

            addressList = listAddresses
            viewState.showAddressList(addressItemToAddressMapper.responseToCachedList(addressListResponse), tempOrder)

            val carData: CarData? = orderInfo.carData
            // When there is car data, the car, driver and photo fields are copied, with an empty
            // string for each missing value. The photo comes from driverPhoto.
            carData?.let { car ->

                tempOrder.car = car.carDescription ?: ""

                tempOrder.driver = car.driverFio ?: ""

                val photoDriver = "driver_photo"

                if (photoDriver == "driver_photo") {
                    tempOrder.photo = car.driverPhoto ?: ""
                } else if (photoDriver == "car_photo") {
                    tempOrder.photo = car.carPhoto ?: ""
                }
            }

            // The order is saved before the view commands below, so the stored copy already
            // matches what the screen shows.
            updateOrder(tempOrder)

            // Rejecting is offered only in the new, pre_order and car_assigned statuses.
            viewState.showRejectButton(tempOrder.status == "new" ||
                    tempOrder.status == "pre_order" ||
                    tempOrder.status == "car_assigned")

            viewState.showOrder(tempOrder, orderInfo.carData)

            // Replaces the Loading state set in onPreExecute.
            viewState.showScreenState(ScreenState.Success())
        }
    }

    fun sendTipForWorker(type: String, value: String) {
        // The type is lowercased with the default locale. A result of 1 means the tip was
        // accepted, and any other value shows error_unknown. onTipsSent gets that boolean before
        // the screen state changes.
        orderRepository.sendTipForWorker(profile, orderId, type.toLowerCase(Locale.getDefault()), value, object : RequestCallbackListener {
            override fun onSuccess(data: Int) {
                viewState.onTipsSent(data == 1)
                if (data == 1) {
                    viewState.showScreenState(ScreenState.Success())
                } else {
                    viewState.showScreenState(ScreenState.Warning(context.getString(R.string.error_unknown)))
                }
            }

            override fun onError(throwable: Throwable) {
                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }

            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onPostExecute() {

            }
        })
    }

    fun rejectOrderRequest(statusId: String, comment: String) {
        // A result of 1 marks the order rejected locally and saves it. Success(data) is shown only
        // if setOrderStatus reports more than zero rows, so zero rows leaves the screen in
        // Loading.
        orderRepository.rejectOrder(profile, statusId, comment, orderId, object : RequestCallbackListener {
            override fun onSuccess(data: Int) {
                if (data == 1) {
                    order.status = "rejected"
                    if (orderRepository.setOrderStatus(order.orderId, order.status) > 0) {
                        viewState.showScreenState(ScreenState.Success(data))
                    }
                } else {
                    viewState.showScreenState(ScreenState.Warning(context.getString(R.string.error_rejecting_order)))
                }
            }

            override fun onError(throwable: Throwable) {
                // Only a ResponseError carries the queue info; any other throwable shows a warning.
                val errorInfo = throwable as? ResponseError

                // The server reporting QUEUE_IS_NOT_EXISTS is handled like a completed reject: the
                // order is marked rejected and Success(1) is shown. If no row was updated, the
                // error's own warning is shown instead.
                if (errorInfo?.info == "QUEUE_IS_NOT_EXISTS") {
                    order.status = "rejected"
                    if (orderRepository.setOrderStatus(order.orderId, order.status) > 0) {
                        viewState.showScreenState(ScreenState.Success(1))
                    } else {
                        viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
                    }
                } else {
                    viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
                }
            }

            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onPostExecute() {

            }
        })
    }

    /**
     * Returns an empty string when no city was found.
     */
    fun getDispatcherPhone(): String {
        return city?.phone ?: ""
    }

    /**
     * Replaces the presenter's order and writes it to the repository, so later status updates act
     * on this same object.
     */
    private fun updateOrder(order: Order) {
        this.order = order
        orderRepository.updateOrder(this.order)
    }

    override fun detachView(view: DetailOrderView) {
        super.detachView(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Repository work is disposed when the presenter is destroyed, so a pending request is
        // dropped once no view can return.
        orderRepository.dispose()
    }
}
