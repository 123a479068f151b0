/*
 * Drives the tracking screen for one boat order. On first attach it loads the cached profile,
 * order, addresses and city, and shows any cached addresses at once. After that, requestOrderInfo
 * fetches server data with a route line and handleOrder merges it into the cached order, saves the
 * addresses and order, and pushes status, route, car and cost to the view. profile and order are
 * set only in onFirstViewAttach, so every request method depends on that having run. Address
 * changes take two steps: updateOrderRequest returns a request id, and the view then polls
 * updateOrderRequestResult until a code other than 300 arrives.
 */
package com.veltalix.demorestaurant.ui.tracking.boat

import android.content.Context

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.BusinessConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.response.order.CarData
import com.veltalix.demorestaurant.data.network.response.order.OrderInfo
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.order.AddressItemToAddressMapper
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.HashMD5

import io.reactivex.disposables.Disposable

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import moxy.MvpPresenter

import timber.log.Timber

class TrackingBoatPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val orderRepository: OrderRepository,
    private val tenantRepository: TenantRepository,
    private val addressItemToAddressMapper:AddressItemToAddressMapper,
    val orderId: String,
    val orderType: String
) : MvpPresenter<TrackingBoatView>() {

    /**
     * Assigned in onFirstViewAttach; reading it earlier throws, and every repository request
     * passes it.
     */
    lateinit var profile: Profile

    /**
     * Cached order that handleOrder mutates in place and then persists through updateOrder.
     */
    var order: Order? = null
    /**
     * Addresses mapped from the latest server response, with position, orderId and hash already
     * filled in.
     */
    var addressList: List<Address> = listOf()
    var city: City? = null

    /**
     * Car data from the latest response that carried it; the view state gets the same object
     * through showCar and showOrder.
     */
    var carData: CarData? = null

    /**
     * Latch so showAdditionalInfo is sent at most once per presenter, on the first update whose
     * status is neither new, rejected nor completed.
     */
    var isAdditionalInfoShown: Boolean = false

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        // A blank Order is used when nothing is cached, so order is non-null after attach even for
        // an unknown id.
        val order = orderRepository.getOrder(orderId) ?: Order()
        this.order = order

        val addressItemList = orderRepository.getAddresses(order.id)
        // Cached addresses are shown right away, before any network response; an empty or null
        // list leaves the view untouched.
        if (!addressItemList.isNullOrEmpty()) viewState.showAddressList(addressItemList)

        city = tenantRepository.getCity(profile.cityId)
    }

    fun requestOrderInfo() {
        // Requests a one-off (non-periodic) refresh with the route line; if the cached order has
        // no type, "BOAT" is sent.
        orderRepository.requestOrderInfo(
            profile,
            isPeriodic = false,
            withRouteLine = true,
            orderId = orderId,
            orderType = order?.orderType ?: "BOAT",
            listener = object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {}

                // Failures are only printed, so the screen keeps whatever state it already shows.
                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                }

                override fun onPostExecute() {}

                override fun onSuccess(info: OrderInfo) {
                    handleOrder(info)
                }
            })
    }

    fun handleOrder(orderInfo: OrderInfo) {

        // Uses the device's default locale and time zone.
        val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())

        order?.apply {
            this.orderId = orderInfo.orderId.toString()
            this.orderNumber = orderInfo.orderNumber ?: ""
            // The server time minus the offset is treated as seconds and multiplied by 1000 to get
            // milliseconds, e.g. orderTime 1000 and timeOffset 200 give 800, so 800000 ms;
            // createTime gets the same number unformatted.
            this.orderTime = dateFormat.format(Date(orderInfo.orderTime.minus(orderInfo.timeOffset).toLong()).time * 1000)
            this.createTime = Date(orderInfo.orderTime.minus(orderInfo.timeOffset).toLong()).time * 1000
            orderInfo.detailCostInfo?.let {
                this.summaryCost = it.summaryCost
            }
            this.status = orderInfo.statusGroup
            this.statusId = orderInfo.statusId.toString()
            this.statusLabel = orderInfo.statusName ?: ""
            this.statusDescription = orderInfo.statusDescription


            // The branches are exclusive, so a rejected or completed status never triggers
            // showAdditionalInfo.
            if (status == "rejected") {
                statusDescription = orderInfo.statusDescription
            } else if (status == "completed") {
                // fixCost is updated only for completed orders.
                fixCost = orderInfo.predvPrice
            } else if (status != "new" && isAdditionalInfoShown.not()) {
                isAdditionalInfoShown = true
                viewState.showAdditionalInfo()
            }


            orderInfo.tariff?.let {
                tariffName = it.name
            }


            orderInfo.payment?.let {
                this.paymentType = it.type
                // The payment id lands in pan for CARD and in companyId for CORP_BALANCE; other
                // types keep only paymentType, and an empty id changes neither field.
                if (it.paymentId.isNullOrEmpty().not()) {
                    if (it.type == "CARD") {
                        this.pan = it.paymentId
                    } else if (it.type == "CORP_BALANCE") {
                        this.companyId = it.paymentId
                    }
                }
            }

            // Each mapped address gets its list index as position and the cached order's id, plus
            // an MD5 hash of street, house and label joined without separators; each one is then
            // written back to the repository.
            val addressItemList = addressItemToAddressMapper.responseToCachedList(orderInfo.address)
            addressItemList.forEachIndexed { index, addressItem ->
                addressItem.position = index
                addressItem.orderId = id
                addressItem.hash = HashMD5.getHash("${addressItem.street}${addressItem.house}${addressItem.label}")

                orderRepository.updateAddress(addressItem)
            }


            // Replaces the whole list, so addresses missing from the response are dropped from
            // presenter state.
            this@TrackingBoatPresenter.addressList = addressItemList

            viewState.showAddressList(addressList)

            orderInfo.routeInfo?.let { item ->
                val pointsList = mutableListOf<LatLng>()
                // Each route element is read as [latitude, longitude]; a null route yields an
                // empty line that is still sent to the view.
                item.route?.forEach {
                    pointsList.add(LatLng(it[0], it[1]))
                }
                viewState.showRouteLine(pointsList)
            }

            orderInfo.carData?.let { carData ->
                this@TrackingBoatPresenter.carData = carData
                this.car = carData.carDescription ?: ""
                this.driver = carData.driverFio ?: ""

                // The photo source is fixed to the driver photo
                if ("driver_photo" == "driver_photo") {
                    this.photo = carData.driverPhoto ?: ""
                } else if ("driver_photo" == "car_photo") {
                    this.photo = carData.carPhoto ?: ""
                }

                // No car marker (null) is shown while the status group is one the server holds but
                // is not executing; otherwise missing coordinates and bearing default to 0.
                val car = if (BusinessConstants.STATUSES_NOT_EXECUTING_BUT_ON_SERVER.contains(orderInfo.statusGroup)
                        .not()
                ) {
                    Car(carData.carLat ?: 0.0, carData.carLon ?: 0.0, carData.degree ?: 0f)
                } else null

                viewState.showCar(car)
            }


            // The merged order is persisted before the view receives it.
            updateOrder(this)

            
            // Rejecting is offered only while the status is new, pre_order or car_assigned.
            viewState.showRejectButton(status in listOf("new", "pre_order", "car_assigned"))

            viewState.showOrder(this, orderInfo.carData, orderInfo.predvPrice, orderInfo.realtimePrice)

        }
        // Success is reported even when order is null and nothing was merged.
        viewState.showScreenState(ScreenState.Success())
    }

    /**
     * Returns an empty string when no payment with that id exists or it has no description.
     */
    fun getPaymentCompanyName(paymentId: String): String {
        return profileRepository.getPayment(paymentId)?.description ?: ""
    }

    fun prepareCall() {
        // Does nothing if the city was not found or has no contacts.
        city?.let { city ->
            val cityContacts = tenantRepository.getCityContacts(city.cityId)

            // Several contacts let the user choose; a single contact is acted on directly.
            if (cityContacts.size > 1) {
                viewState.showCallDialog(cityContacts)
            } else if (cityContacts.size == 1) {
                val item = cityContacts[0]
                // This contact type asks the server to call back instead of dialing.
                if (item.type == "CALL_DRIVER_BY_ATS") {
                    getCallbackToWorkerRequest()
                } else {
                    viewState.startCall(cityContacts[0])
                }
            }
        }
    }

    fun getCallbackToWorkerRequest() {
        tenantRepository.getCallbackToWorker(profile, orderId, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {}

            override fun onError(throwable: Throwable) {
                viewState.showScreenState(
                    ScreenState.Warning(
                        context.getString(
                            ErrorUtils.getErrorDescription(
                                throwable
                            )
                        )
                    )
                )
            }

            override fun onPostExecute() {}

            // The result code is ignored; any success just tells the user to wait for a call.
            override fun onSuccess(code: Int) {
                viewState.showScreenState(ScreenState.Warning(context.getString(R.string.wait_for_a_call)))
            }
        })
    }

    /**
     * Shows loading at start; network failures offer a retry with the same status and comment.
     */
    fun rejectOrderRequest(statusId: String, comment: String?) {
        orderRepository.rejectOrder(profile,
            statusId,
            comment = comment,
            orderId = orderId,
            listener = object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onError(throwable: Throwable) {
                    if (throwable is IOException) {
                        viewState.showNetworkErrorDialog(object : RequestStatusListener {
                            override fun onRepeat() {
                                this@TrackingBoatPresenter.rejectOrderRequest(statusId, comment)
                            }
                        })
                    } else {
                        viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
                    }

                    // This server error is treated as the order already being gone: the order is
                    // marked rejected and Success(1) replaces the warning shown just before.
                    if (throwable is ResponseError && throwable.info == "QUEUE_IS_NOT_EXISTS") {
                        order?.apply {
                            status = "rejected"
                            updateOrder(this)
                        }
                        viewState.showScreenState(ScreenState.Success(1))
                    }
                }

                override fun onPostExecute() {}

                override fun onSuccess(code: Int) {
                    // Only code 1 counts as rejected; any other code leaves the stored status
                    // unchanged and shows a warning.
                    if (code == 1) {
                        order?.apply {
                            status = "rejected"
                            updateOrder(this)
                        }
                        viewState.showScreenState(ScreenState.Success(code))
                    } else {
                        viewState.showScreenState(
                            ScreenState.Warning(
                                context.getString(R.string.error_rejecting_order)
                            )
                        )
                    }
                }
            })
    }

    /**
     * Requires order to have been set by onFirstViewAttach; sends the new address list with the
     * current order.
     */
    fun updateOrderRequest(addressList: List<Address>) {
        orderRepository.updateOrder(profile,
            order!!,
            addressList,
            null,
            listener = object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onError(throwable: Throwable) {
                    if (throwable is IOException) {
                        viewState.showNetworkErrorDialog(object : RequestStatusListener {
                            override fun onRepeat() {
                                this@TrackingBoatPresenter.updateOrderRequest(addressList)
                            }
                        })
                    } else {
                        viewState.showScreenState(
                            ScreenState.Warning(
                                context.getString(
                                    ErrorUtils.getErrorDescription(
                                        throwable
                                    )
                                )
                            )
                        )
                    }
                }

                override fun onPostExecute() {}

                // The returned request id (possibly null) starts periodic checking in the view,
                // which calls updateOrderRequestResult.
                override fun onSuccess(requestId: String?) {
                    viewState.initCheckingUpdateOrder(true, requestId)
                }
            })
    }

    /**
     * Checks the result of an earlier update request, showing loading at each call.
     */
    fun updateOrderRequestResult(requestId: String) {
        orderRepository.updateOrderResult(profile, requestId, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            // Network errors offer a retry; other failures show a warning and stop periodic
            // checking.
            override fun onError(throwable: Throwable) {
                Timber.e("onError ${throwable.message}")
                if (throwable is IOException) {
                    viewState.showNetworkErrorDialog(object : RequestStatusListener {
                        override fun onRepeat() {
                            this@TrackingBoatPresenter.updateOrderRequestResult(requestId)
                        }
                    })
                } else {
                    viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
                    viewState.initCheckingUpdateOrder(false, null)
                }
            }

            override fun onPostExecute() {}

            override fun onSuccess(code: Int) {
                when (code) {
                    // Still processing, keep checking
                    300 -> {

                    }
                    // Code 1 stops checking and reports success.
                    1 -> {
                        viewState.initCheckingUpdateOrder(false, null)
                        viewState.showScreenState(ScreenState.Success())
                    }
                    // Code 0 and any unknown code both stop checking and show the same update
                    // error.
                    0 -> {
                        viewState.showScreenState(ScreenState.Warning(context.getString(R.string.error_updating_order)))
                        viewState.initCheckingUpdateOrder(false, null)
                    }
                    else -> {
                        viewState.showScreenState(ScreenState.Warning(context.getString(R.string.error_updating_order)))
                        viewState.initCheckingUpdateOrder(false, null)
                    }
                }
            }
        })
    }

    /**
     * Keeps presenter state and storage pointing at the same order object.
     */
    private fun updateOrder(order: Order) {
        this@TrackingBoatPresenter.order = order
        orderRepository.updateOrder(order)
    }

}
