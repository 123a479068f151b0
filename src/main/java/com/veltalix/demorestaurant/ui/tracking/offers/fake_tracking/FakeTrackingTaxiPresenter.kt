/*
 * Moxy presenter for the offer screen of one taxi order, driving a FakeTrackingTaxiView from the
 * cached order and server replies. onFirstViewAttach must run first: it fills profile, order and
 * city, which every other method reads. requestOrderInfo feeds server data into handleOrder, which
 * rewrites the cached order and its addresses, saves them and pushes view states. A price change
 * is a two-step exchange: updateOrderRequest sends the price and hands the view a request id, then
 * updateOrderRequestResult is called with that id until a final code arrives. rejectOrderRequest
 * cancels on the server and marks the order rejected in the local store.
 */
package com.veltalix.demorestaurant.ui.tracking.offers.fake_tracking

import android.content.Context

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.BusinessConstants
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.ResponseError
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

import moxy.InjectViewState
import moxy.MvpPresenter

import timber.log.Timber

@InjectViewState
class FakeTrackingTaxiPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val orderRepository: OrderRepository,
    private val tenantRepository: TenantRepository,
    private val addressItemToAddressMapper: AddressItemToAddressMapper,
    val orderId: String,
    val orderType: String

) : MvpPresenter<FakeTrackingTaxiView>() {
    /**
     * Set only in onFirstViewAttach; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile
    /**
     * Holds the cached copy of orderId; after onFirstViewAttach it is never null, because a
     * missing cache entry is replaced by an empty Order.
     */
    var order: Order? = null
    var city: City? = null

    // цена из поля при редактировании цены заказа
    var offeredPrice = "0"

    /**
     * Result codes returned by updateOrderResult; any other code is treated like
     * CODE_ORDER_UPDATE_ERROR.
     */
    companion object {
        const val CODE_ORDER_UPDATE_ERROR = 0
        const val CODE_ORDER_UPDATE_SUCCESS = 1
        /**
         * Means the server has not finished, so the checking goes on with no view change.
         */
        const val CODE_ORDER_UPDATE_CONTINUE = 300
    }

    /**
     * The order and city reads come first, so the view's initVars gets a filled profile and a
     * non-null order.
     */
    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        order = orderRepository.getOrder(orderId) ?: Order()

        // Throws if the tenant store has no city for the profile's cityId.
        city = tenantRepository.getCity(profile.cityId)!!
        viewState.initVars(profile, order!!)
    }

    /**
     * Failures are only printed, so the view keeps its last shown order.
     */
    fun requestOrderInfo() {
        orderRepository.requestOrderInfo(profile, isPeriodic = false, withRouteLine = false, orderId = orderId, orderType = "TAXI",
            listener = object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                }

                override fun onSuccess(orderInfo: OrderInfo) {
                    handleOrder(orderInfo)
                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                }

                override fun onPostExecute() {
                }
            })
    }

    /**
     * Asks the server for driver responses to this order.
     */
    fun getDriverResponsesList() {
        orderRepository.getOfferOrderResponses(
            context,
            profile,
            orderId,
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                }

                // The list items are not read: any response switches the view to the offer list,
                // and an empty list changes nothing.
                override fun onSuccess(list: List<Any>) {
                    if (list.isNotEmpty()) {
                        viewState.showOfferList()
                    }
                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                }

                override fun onPostExecute() {
                }
            }
        )
    }

    /**
     * Copies the server reply into the cached order, saves it and its addresses, then updates the
     * buttons and the whole order on the view.
     */
    fun handleOrder(orderInfo: OrderInfo) {
        // Formats in the default locale and the device time zone.
        val format = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())

        // Only false if called before onFirstViewAttach, and then the reply is dropped.
        if (order != null) {

            order!!.orderId = orderInfo.orderId.toString()
            order!!.orderNumber = orderInfo.orderNumber ?: ""
            // The server time minus the offset is taken as seconds and multiplied by 1000 to get
            // milliseconds. For example, orderTime 1000 and timeOffset 100 give 900, which becomes
            // 900000 ms, and both orderTime and createTime use that value.
            order!!.orderTime =
                format.format(Date((orderInfo.orderTime - orderInfo.timeOffset).toLong()).time * 1000)
            order!!.createTime = Date((orderInfo.orderTime - orderInfo.timeOffset).toLong()).time * 1000

            order!!.status = orderInfo.statusGroup
            order!!.statusId = orderInfo.statusId.toString()
            order!!.statusLabel = orderInfo.statusName ?: ""
            order!!.statusDescription = orderInfo.statusDescription


            if (order!!.status == "rejected") {
                order!!.statusDescription = orderInfo.statusDescription
            } else if (order!!.status != "rejected") {
                // A completed order takes predvPrice from the server as its fixCost.
                if (order!!.status == "completed") {
                    order!!.fixCost = orderInfo.predvPrice
                }
            }

            orderInfo.tariff?.run {
                order!!.tariffName = name
            }

            orderInfo.fines

            orderInfo.payment?.run {
                order!!.paymentType = type
            }

            val addresses = orderInfo.address

            // The mapped list is saved one item at a time below, and then shown.
            val list = addressItemToAddressMapper.responseToCachedList(addresses)
            var position = 0
            // Each address gets its index in the reply as its position (0, 1, 2…), the local order
            // id rather than the server id, and a hash of street, house and label before it is
            // written.
            for (item in list) {
                item.run {
                    this.position = position++
                    orderId = order!!.id
                    hash = HashMD5.getHash(street + house + label)
                    orderRepository.updateAddress(this)
                }
            }

            // The flag is the opposite of canChangeAddress below: true for every statusId except
            // "108".
            viewState.showAddressList(list, order!!.statusId != "108")

            // Null car fields become empty strings, so the view never gets null text.
            orderInfo.carData?.run {
                order!!.car = carDescription ?: ""

                order!!.driver = driverFio ?: ""
                if ("driver_photo" == "driver_photo") {
                    order!!.photo = driverPhoto ?: ""
                } else if ("driver_photo" == "car_photo") {
                    order!!.photo = carPhoto ?: ""
                }

                if (!BusinessConstants.STATUSES_NOT_EXECUTING_BUT_ON_SERVER.contains(orderInfo.statusGroup)) {
                    Car(carLat ?: 0.0, carLon ?: 0.0, degree ?: 0f)
                }
            }
            // Saved before the view calls below, so showOrder gets the stored state.
            updateOrder(order!!)

            // The change-address button is enabled only when statusId is exactly "108".
            val canChangeAddress = order!!.statusId == "108"
            viewState.showChangeButtonState(canChangeAddress)

            // Rejecting is offered only in these four status groups; "rejected", "completed" and
            // any other group hide the button.
            val canReject =
                order!!.status == "new" || order!!.status == "pre_order" ||
                        order!!.status == "car_assigned" || order!!.status == "car_at_place"
            viewState.showRejectButton(canReject)

            viewState.showOrder(order!!)
        }
    }

    /**
     * Empty when no city was loaded.
     */
    fun getDispatcherPhone() = city?.phone ?: ""

    /**
     * Keeps the price so the result handler can apply it once the server confirms. The address
     * list must exist for the local order id, or the call throws.
     */
    fun updateOrderRequest(offeredPrice: String) {
        this.offeredPrice = offeredPrice
        orderRepository.updateOrder(profile, order!!, orderRepository.getAddresses(order!!.id)!!, offeredPrice,
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onSuccess(requestId: String?) {
                    // A null request id throws here; a non-null id lets the view start checking
                    // with updateOrderRequestResult.
                    viewState.initCheckingUpdateOrder(true, requestId!!)
                }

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

                override fun onPostExecute() {
                }
            })
    }

    /**
     * Each call reports one check of the request; the view's initCheckingUpdateOrder(false, null)
     * is the signal to stop.
     */
    fun updateOrderRequestResult(requestId: String) {
        orderRepository.updateOrderResult(
            profile,
            requestId,
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onError(throwable: Throwable) {
                    Timber.e("onError " + throwable.message)
                    // A network error leaves polling to retry; any other error shows a warning and
                    // stops polling.
                    if (throwable !is IOException) {
                        viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
                        viewState.initCheckingUpdateOrder(false, null)
                    }
                }

                override fun onSuccess(code: Int) {
                    when (code) {
                        CODE_ORDER_UPDATE_ERROR -> {
                            viewState.showScreenState(
                                ScreenState.Warning(context.getString(R.string.error_updating_order))
                            )
                            viewState.initCheckingUpdateOrder(false, null)
                        }
                        // The new cost is saved before the view shows it, so the cache and the
                        // screen agree.
                        CODE_ORDER_UPDATE_SUCCESS -> {
                            order?.run {
                                cost = offeredPrice
                                updateOrder(this)
                            }
                            viewState.initCheckingUpdateOrder(false, null)
                            viewState.showOfferedPrice(offeredPrice)
                            viewState.showScreenState(ScreenState.Success())
                        }
                        CODE_ORDER_UPDATE_CONTINUE -> {
                        }
                        else -> {
                            viewState.showScreenState(
                                ScreenState.Warning(context.getString(R.string.error_updating_order))
                            )
                            viewState.initCheckingUpdateOrder(false, null)
                        }
                    }
                }

                override fun onPostExecute() {
                }
            })
    }

    /**
     * The reject is sent for this presenter's orderId; the view passes the status and comment.
     */
    fun rejectOrderRequest( statusId: String, comment: String) {
        orderRepository.rejectOrder(profile, statusId, comment, orderId,
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                // A null cached order leaves the screen unchanged.
                override fun onSuccess(code: Int) {
                    order?.run {
                        when (code) {
                            // Code 1 is success; the status is written to the store under the
                            // server orderId, and Success is shown only when at least one row was
                            // updated.
                            1 -> {
                                this.status = "rejected"
                                if (orderRepository.setOrderStatus(
                                        this.orderId,
                                        this.status
                                    ) > 0
                                ) {
                                    viewState.showScreenState(ScreenState.Success(code))
                                }
                            }
                            else -> {
                                viewState.showScreenState(ScreenState.Warning(context.getString(R.string.error_rejecting_order)))
                            }
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    // Only a ResponseError carries the queue info; any other throwable shows a
                    // warning.
                    if ((throwable as? ResponseError)?.info == "QUEUE_IS_NOT_EXISTS") {
                        // если ошибка в том, что очередь удалена

                        // если статус получилось установить в бд ставим успех
                        if (orderRepository.setOrderStatus(order!!.orderId, "rejected") > 0) {
                            // Same state as a successful code 1 from the server.
                            viewState.showScreenState(ScreenState.Success(1))
                        } else {
                            // иначе отображаем ошибку
                            viewState.showScreenState(ScreenState.Warning(context.getString(
                                ErrorUtils.getErrorDescription(throwable))))
                        }
                    } else {
                        // отображаем ошибку
                        viewState.showScreenState(ScreenState.Warning(context.getString(
                            ErrorUtils.getErrorDescription(throwable))))
                    }
                }

                override fun onPostExecute() {
                }

            })
    }

    /**
     * Replaces the cached order and writes it to the repository; handleOrder and the price success
     * branch both save through here.
     */
    private fun updateOrder(order: Order) {
        this.order = order
        Timber.d("updateOrderTETE: $order")
        orderRepository.updateOrder(order)
    }
}
