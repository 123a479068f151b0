/*
 * Drives a taxi order tracking screen. init loads the profile, the cached order with its
 * addresses, and the city from local repositories. requestOrderInfo then fetches the order from
 * the server, and handleOrder pushes the car, route, addresses, prices and reject-button
 * visibility to the view. Reject and address-update requests go through callback listeners that
 * switch the view between loading, warning and success states, and offer a retry on IOException.
 * An address update takes two steps: updateOrderRequest yields a request id for the view, and
 * updateOrderRequestResult reports that id's outcome. init must run first, because orderId and
 * profile are lateinit and every request method reads them.
 */
package com.veltalix.demorestaurant.ui.tracking.taxi

import android.content.Context

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.response.order.CarData
import com.veltalix.demorestaurant.data.network.response.order.OrderInfo
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.order.OrderInfoToOrderMapper
import com.veltalix.demorestaurant.util.ErrorUtils

import io.reactivex.disposables.Disposable

import java.io.IOException

import moxy.MvpPresenter

/**
 * Moxy presenter whose context is used only to resolve string resources for warning messages.
 */
class TrackingTaxiPresenter(
        val context: Context,
        private val profileRepository: ProfileRepository,
        private val orderRepository: OrderRepository,
        private val tenantRepository: TenantRepository,
        private val orderInfoToOrderMapper: OrderInfoToOrderMapper)
    : MvpPresenter<TrackingTaxiView>() {
    /**
     * Set by init; reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var orderId: String
    lateinit var profile: Profile
    /**
     * Car details from the latest server response; null until handleOrder runs.
     */
    var carData: CarData? = null
    /**
     * Holds the stored order, or a blank Order when none is stored, until handleOrder replaces it
     * with each server response; the reject path also edits its status in place.
     */
    var order: Order? = null
    var addressList: List<Address> = emptyList()
    var city: City? = null
    /**
     * Latch so showAdditionalInfo fires once per presenter: with statuses new, car_assigned,
     * car_at_place it fires only on car_assigned.
     */
    var isAdditionalInfoShown: Boolean = false

    fun init(orderId: String) {
        this.orderId = orderId
        profile = profileRepository.getProfile()
        //проверка на наличие заказа в базе
        order = orderRepository.getOrder(orderId) ?: Order()
        order?.let {
            val orderAddressList = orderRepository.getAddresses(it.id)
            // An empty or null address result leaves the view untouched.
            if (!orderAddressList.isNullOrEmpty()) {
                viewState.showAddressList(orderAddressList)
            }
        }

        // May be null if the tenant store has no city for the profile; getCityContact then returns
        // an empty list.
        city = tenantRepository.getCity(profile.cityId)
    }

    fun requestOrderInfo() {
        // One-off request (isPeriodic false) that includes the route line. Errors are only
        // printed, so the view's state does not change on failure.
        orderRepository.requestOrderInfo(profile, isPeriodic = false, withRouteLine = true, orderId = orderId, orderType = "TAXI",
                listener = object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
            }

            override fun onSuccess(result: OrderInfo) {
                handleOrder(result)
            }

            override fun onPostExecute() {}

        })
    }

    fun handleOrder(orderInfo: OrderInfo) {
        carData = orderInfo.carData
        // The mapped order (local uid 0) replaces the cached one; updateOrder below writes its
        // status to the order's own row, found by its order id, so the local store follows the server status.
        order = orderInfoToOrderMapper.responseToCached(orderInfo)

        order?.let { order ->
            addressList = order.addresses
            // Additional info waits until the order leaves the new and rejected statuses.
            if (order.status != "rejected" && order.status != "new" && !isAdditionalInfoShown) {
                isAdditionalInfoShown = true
                viewState.showAdditionalInfo()
            }

            // The route line is drawn only when the response carries one.
            order.routeList?.let {
                viewState.showRouteLine(it)
            }

            viewState.showCar(order.carObject)

            // Runs before the view calls, so the stored status follows the server on every
            // response.
            updateOrder(order)
            val carStatuses = arrayListOf("new", "pre_order", "car_assigned")
            viewState.showAddressList(order.addresses)
            viewState.showOrder(order,
                    orderInfo.carData,
                    orderInfo.predvPrice,
                    orderInfo.realtimePrice)
            // The button is visible for new, pre_order, car_assigned and car_at_place; any other
            // status, such as rejected, hides it.
            viewState.showRejectButton(order.status in carStatuses || order.status == "car_at_place")

            viewState.showScreenState(ScreenState.Success())
        }
    }

    fun getPaymentCompanyName(paymentId: String): String {
        val payment = profileRepository.getPayment(paymentId)
        // Returns an empty string when the payment or its description is missing.
        return payment?.description.orEmpty()
    }

    fun getCallbackToWorkerRequest() {
        // Both outcomes reach the user as a Warning; on success the returned code is not checked
        // and the user is told to wait for a call.
        tenantRepository.getCallbackToWorker(profile, orderId, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
            }

            override fun onError(throwable: Throwable) {
                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }

            override fun onSuccess(code: Int) {
                viewState.showScreenState(ScreenState.Warning(context.getString(R.string.wait_for_a_call)))
            }

            override fun onPostExecute() {

            }

        })
    }

    fun rejectOrderRequest(statusId: String, comment: String?) {
        orderRepository.rejectOrder(profile, statusId, comment, orderId, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onError(throwable: Throwable) {
                // The retry dialog reruns the same request with the same statusId and comment.
                if (throwable is IOException) {
                    viewState.showNetworkErrorDialog(object : RequestStatusListener {
                        override fun onRepeat() {
                            rejectOrderRequest(statusId, comment)
                        }
                    })
                } else {
                    viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
                }
                // The server reporting QUEUE_IS_NOT_EXISTS is handled like a code-1 success: the
                // order is marked rejected locally and Success(1) follows the warning shown above.
                if (throwable is ResponseError && throwable.info == "QUEUE_IS_NOT_EXISTS") {
                    order?.let {
                        it.status = "rejected"
                        updateOrder(it)
                    }
                    viewState.showScreenState(ScreenState.Success(1))
                }

            }

            override fun onSuccess(code: Int) {
                // Only code 1 counts as rejected; any other code leaves the status unchanged and
                // shows a warning.
                if (code == 1) {
                    order?.let {
                        it.status = "rejected"
                        updateOrder(it)
                    }
                    viewState.showScreenState(ScreenState.Success(code))
                } else {
                    viewState.showScreenState(ScreenState.Warning(context.getString(R.string.error_rejecting_order)))
                }
            }

            override fun onPostExecute() {
            }

        })
    }

    fun updateOrderRequest(addressList: List<Address>) {
        // The !! throws NullPointerException if order is null; init normally sets it first.
        orderRepository.updateOrder(profile, order!!, addressList, null,
                object : RequestCallbackListener {
                    override fun onPreExecute(disposable: Disposable) {
                        viewState.showScreenState(ScreenState.Loading)
                    }

                    override fun onError(throwable: Throwable) {
                        if (throwable is IOException) {
                            viewState.showNetworkErrorDialog(object : RequestStatusListener {
                                override fun onRepeat() {
                                    updateOrderRequest(addressList)
                                }
                            })
                        } else {
                            viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
                        }
                    }

                    override fun onSuccess(requestId: String?) {
                        // The request id, which may be null, is handed to the view to start
                        // checking the update's result.
                        viewState.initCheckingUpdateOrder(true, requestId)
                    }

                    override fun onPostExecute() {

                    }

                })
    }

    fun updateOrderRequestResult(requestId: String) {
        orderRepository.updateOrderResult(profile, requestId, object : RequestCallbackListener {

            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            // Network errors offer a retry; other failures show a warning and stop periodic
            // checking.
            override fun onError(throwable: Throwable) {
                if (throwable is IOException) {
                    viewState.showNetworkErrorDialog(object : RequestStatusListener {
                        override fun onRepeat() {
                            updateOrderRequestResult(requestId)
                        }
                    })
                } else {
                    viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
                    viewState.initCheckingUpdateOrder(false, null)
                }
            }

            // Code 1 stops checking and shows success, code 300 changes nothing, and 0 or any
            // other code shows a warning and stops checking.
            override fun onSuccess(code: Int) {
                val errorMessage: String?

                when (code) {
                    1 -> {
                        viewState.initCheckingUpdateOrder(false, null)
                        viewState.showScreenState(ScreenState.Success())
                    }

                    // Checking stays active and the Loading state from onPreExecute remains, so
                    // the result can be asked for again.
                    300 -> {
                    }

                    0 -> {
                        errorMessage = context.getString(R.string.error_updating_order)
                        viewState.showScreenState(ScreenState.Warning(errorMessage))
                        viewState.initCheckingUpdateOrder(false, null)
                    }

                    else -> {
                        errorMessage = context.getString(R.string.error_updating_order)
                        viewState.showScreenState(ScreenState.Warning(errorMessage))
                        viewState.initCheckingUpdateOrder(false, null)
                    }
                }
            }

            override fun onPostExecute() {

            }

        })
    }

    fun getCityContact(): List<CityContact> {
        val list = ArrayList<CityContact>()

        // Returns a fresh list, which is empty when there is no city or it has no id.
        if (city?.cityId != null) {
            for (entity in tenantRepository.getCityContacts(city?.cityId)) {
                list.add(entity)
            }
        }
        return list
    }

    /**
     * Keeps the in-memory order and the stored row's status in step (the row found by its order
     * id, as the mapped order has no local uid); both handleOrder and the rejection path rely on this.
     */
    private fun updateOrder(order: Order) {
        this@TrackingTaxiPresenter.order = order

        // The status is written under the presenter's orderId, not under order.id.
        orderRepository.setOrderStatus(orderId, order.status)
    }
}
