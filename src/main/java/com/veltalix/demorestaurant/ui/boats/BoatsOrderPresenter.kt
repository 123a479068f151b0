/*
 * Runs the boat booking screen. prepareData loads the profile, the temporary order, its tariff
 * with bonus data, the passenger and the addresses from the repositories, then getBoat fetches the
 * boat and pushes its header, captain, timetable and cost to the view. Timetable taps toggle a
 * slot and limit which slots stay enabled. createOrder submits the order; on success it either
 * asks the view to check order info while prepayment is pending, which requestOrderInfo then
 * resolves, or it saves the order and starts tracking. The lateinit fields are set in prepareData,
 * so it must run before the order, address and tracking methods.
 */
package com.veltalix.demorestaurant.ui.boats

import android.content.Context
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.boat.Boat
import com.veltalix.demorestaurant.data.model.boat.TimetableItem
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.response.boats.BoatResult
import com.veltalix.demorestaurant.data.network.response.order.CreateOrderResult
import com.veltalix.demorestaurant.data.network.response.order.OrderInfo
import com.veltalix.demorestaurant.data.repository.boat.BoatRepository
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.boat.BoatMapper
import com.veltalix.demorestaurant.util.ErrorUtils
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import moxy.MvpPresenter

class BoatsOrderPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val orderRepository: OrderRepository,
    private val tenantRepository: TenantRepository,
    private val boatRepository: BoatRepository,
    private val boatMapper: BoatMapper
) : MvpPresenter<BoatsOrderView>() {

    /**
     * Set by prepareData, or by getBoat for boat; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile
    lateinit var order: Order
    lateinit var tariff: Tariff
    lateinit var addressList: List<Address>
    /**
     * Assigned only in a successful getBoat callback, so it stays uninitialized while the load is
     * pending or after it fails.
     */
    lateinit var boat: Boat


    /**
     * Null means no passenger is chosen, and the view is then told to show its empty state.
     */
    var passengerFriend: Passenger? = null

    var photoList: List<String> = listOf()

    /**
     * Holds the boat's TimetableItem objects; onClickTimetable writes each tapped item's
     * isSelected back here, so selection persists between taps while enabled flags do not.
     */
    var timetableList: List<IHasId> = listOf()


    fun prepareData(boatId: String, date: String) {
        profile = profileRepository.getProfile()

        // Both this and the tariff lookup below use !!, so a missing temporary order or tariff
        // throws NullPointerException.
        orderRepository.getTempOrder()!!.let { order ->
            this.order = order

            val tariff = tenantRepository.getTariff(order.tariffId)!!

            tariff.let {
                // Bonus data is attached to the tariff object before it is stored, so later
                // readers of tariff see it.
                it.bonusData = tenantRepository.getBonusData(order.tariffId)

                this.tariff = it
            }

            passengerFriend = orderRepository.getPassenger(this.order.id)

            viewState.showPassenger((passengerFriend == null), passengerFriend)

            refreshAddressList()

            // Runs after profile is set, because the boat request passes profile.
            getBoat(boatId, date)
        }
    }

    fun getBoat(boatId: String, date: String) {
        boatRepository.getBoat(boatId, date, profile, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onSuccess(result: BoatResult) {

                // The mapped boat is stored before any view call, because photoList, timetableList
                // and the header all read from it.
                boat = boatMapper.responseToCached(result)


                val tags = mutableListOf<String>()

                // Tags are joined with a bullet separator between them
                boat.tagList.forEachIndexed { index, s ->
                    tags.add(s)
                    // No separator follows the last tag; for example, tags a, b, c become a,
                    // separator, b, separator, c.
                    if (index < boat.tagList.size - 1) {
                        tags.add("  \u2022  ")
                    }
                }

                // The captain block is shown only when the boat has one; a rating string that does
                // not parse as a number is shown as 0.
                boat.captain?.let {
                    viewState.showCaptain(
                        it.name,
                        it.rating.toFloatOrNull() ?: 0.0F,
                        it.rateCount,
                        it.photo
                    )
                }

                photoList = boat.photo
                timetableList = boat.timetableList

                viewState.showTimetableList(boat.timetableList.toList())

                viewState.showHeader(
                    boat.name,
                    boat.description,
                    boat.dock?.name ?: "",
                    tags,
                    boat.photo,
                    boat.status,
                    boat.inFavorites
                )

                viewState.showCostData(result.costInfo)

                viewState.showScreenState(ScreenState.Success())
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                // RuntimeExceptions get the generic error text; other errors are mapped through
                // ErrorUtils, using the ResponseError info or an empty name.
                val error = if (throwable is RuntimeException) {
                    context.getString(R.string.error)
                } else {
                    val errorName =
                        if (throwable is ResponseError) throwable.info else ""
                    context.getString(ErrorUtils.getErrorDescription(errorName))
                }

                viewState.showScreenState(ScreenState.Error(error))
            }

            override fun onPostExecute() {

            }
        })
    }

    fun onClickTimetable(timetableItem: TimetableItem) {

        // The display list is built from new item objects, so enable and disable changes stay out
        // of timetableList.
        val localList = timetableList.map {
            val item = it as TimetableItem
            TimetableItem(
                item.date,
                item.interval,
                item.isSelected,
                item.isEnabled
            )
        }

        // Found with indexOf, so it relies on TimetableItem equality; if nothing matches, the
        // result is -1 and no item is toggled.
        val selectedItemIndex = localList.indexOf(timetableItem)

        // Collects indexes of the current run of consecutive enabled items, counted from the last
        // disabled item.
        val itemDisabledIndex = mutableListOf<Int>()

        val localListTemp = mutableListOf<TimetableItem>()

        var alreadySelectedItem = false

        var i = -1
        for (item in localList) {
            i++

            if (item.isEnabled) {
                // The tapped item is toggled in both lists, so the selection survives the next
                // tap.
                if (i == selectedItemIndex) {

                    //parent element
                    (timetableList[i] as TimetableItem).isSelected = !item.isSelected

                    item.isSelected = !item.isSelected
                    //changed item
                    alreadySelectedItem = true
                }

                itemDisabledIndex.add(i)

                // When the list ends on an enabled item, no disabled item follows to trigger the
                // display, so the decision is made here.
                if (i == localList.size - 1) {

                    var selectedExtra = true

                    itemDisabledIndex.forEach { index ->
                        if (localList[index].isSelected) {
                            selectedExtra = false
                        }
                    }

                    // If the final run has no selection, a fresh copy of timetableList is shown
                    // with its original enabled flags.
                    if (selectedExtra) {
                        viewState.showTimetableList(timetableList.map {
                            val item = it as TimetableItem
                            TimetableItem(
                                item.date,
                                item.interval,
                                item.isSelected,
                                item.isEnabled
                            )
                        })
                    } else {
                        viewState.showTimetableList(localList)
                    }
                }

                localListTemp.add(item)

                continue
            }

            //disabled mode
            if (alreadySelectedItem) {
                var selectedExtra = true

                localList.forEach { timeItem ->
                    if (timeItem.isSelected) {
                        selectedExtra = false

                    }
                }

                // Tapping removed the only selection, so the run is cleared and the branch below
                // restores the original flags.
                if (selectedExtra) {
                    itemDisabledIndex.forEach { index ->
                        localList[index].isEnabled = false
                    }

                    itemDisabledIndex.clear()
                }

                var j = -1
                // Only the tapped item's run stays enabled; for example, in enabled, enabled,
                // disabled, enabled, tapping the first item leaves indexes 0 and 1 enabled and 2
                // and 3 disabled.
                if (itemDisabledIndex.isNotEmpty()) {
                    localList.forEach { localItem ->
                        j++
                        localItem.isEnabled = itemDisabledIndex.contains(j)
                    }
                } else {
                    viewState.showTimetableList(timetableList.map {
                        val item = it as TimetableItem

                        TimetableItem(
                            item.date,
                            item.interval,
                            item.isSelected,
                            item.isEnabled
                        )
                    })

                    break
                }

                viewState.showTimetableList(localList)
                //stop all process
                break
            } else {
                // This run lies before the tapped item, so it is disabled in the display copy;
                // with enabled, disabled, enabled, enabled and a tap on the third item, index 0
                // ends up disabled.
                itemDisabledIndex.forEach { index ->
                    localList[index].isEnabled = false
                }

                itemDisabledIndex.clear()
            }

            localListTemp.add(item)
        }
    }

    fun createOrder() {
        // Sends the current addresses as a mutable copy and the passenger set on the order by
        // updatePassenger.
        orderRepository.createOrderRequest(
            context,
            order,
            null,
            profile,
            addressList.toMutableList(),
            null,
            false,
            order.passenger,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onError(throwable: Throwable) {
                    // IOExceptions open a retry dialog whose repeat action calls createOrder again
                    // with the same state.
                    if (throwable is IOException) {

                        val listener = object : RequestStatusListener {
                            override fun onRepeat() {
                                createOrder()
                            }
                        }

                        viewState.showNetworkErrorDialog(listener)
                    } else if (throwable is ResponseError) {
                        val error =
                            if (throwable.info == "BAD_MIN_PRE_ORDER_TIME_TARIFF") {
                                val tariffTemp = tenantRepository.getTariff(order.tariffId)

                                if (tariffTemp != null) {
                                    val currentTime = Calendar.getInstance()
                                    currentTime.add(
                                        Calendar.MINUTE,
                                        tariffTemp.minPreOrderTime.toInt()
                                    )

                                    context.getString(
                                        R.string.error_bad_min_time_tariff_specific,
                                        SimpleDateFormat(
                                            "HH:mm",
                                            Locale.getDefault()
                                        ).format(currentTime.time)
                                    )
                                } else {
                                    // If the tariff is gone, the generic description for the error
                                    // is used instead.
                                    context.getString(ErrorUtils.getErrorDescription(throwable))
                                }

                            } else {
                                context.getString(ErrorUtils.getErrorDescription(throwable))
                            }

                        viewState.showScreenState(ScreenState.Warning(error))
                    } else {
                        // Any other error type gets the internal error text.
                        viewState.showScreenState(ScreenState.Warning(context.getString(R.string.error_internal)))
                    }
                }

                override fun onSuccess(result: CreateOrderResult) {
                    // The server order id is kept on the in-memory order and stored under the
                    // local order.id, and requestOrderInfo later uses it.
                    order.orderId = result.orderId.toString()

                    orderRepository.setOrderId(order.id, order.orderId)

                    // While prepayment is pending, the status is not saved yet; the view is told
                    // to begin checking order info.
                    if (result.waitingForPrepayment == 1) {
                        viewState.initCheckingOrderInfo(true, false)
                    } else {
                        // Otherwise the result's type, number and BOAT type are saved before
                        // tracking starts, because startTracking reads them from order.
                        order.status = result.type
                        order.orderNumber = result.orderNumber ?: ""
                        order.orderType = "BOAT"

                        orderRepository.updateOrder(order)

                        startTracking()
                    }
                }

                override fun onPostExecute() {}
            })
    }

    fun refreshAddressList() {
        // Requires order to be set; !! throws if the repository returns no list.
        addressList = orderRepository.getAddresses(order.id)!!

        viewState.showAddressList(addressList)
    }

    fun requestOrderInfo() {
        orderRepository.requestOrderInfo(
            profile,
            false,
            false,
            order.orderId,
            order.orderType ?: "BOAT",
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {}

                override fun onSuccess(result: OrderInfo) {

                    // A rejected order stops the checking and shows a warning without updating the
                    // stored order.
                    if (result.statusGroup == "rejected") {
                        viewState.initCheckingOrderInfo(false, false)

                        viewState.showOrderCreationWarning()
                    } else {

                        // While prepayment is still pending, nothing changes and the view is not
                        // notified.
                        if (result.waitingPrepayment != 0)
                            return

                        order.status = result.statusGroup
                        order.orderId = result.orderId.toString()
                        order.orderNumber = result.orderNumber ?: ""
                        order.orderType = "BOAT"

                        orderRepository.updateOrder(order)

                        // Called only after the order is saved, so tracking can read the stored
                        // details.
                        viewState.initCheckingOrderInfo(false, true)
                    }
                }

                override fun onError(throwable: Throwable) {
                    // Errors are only logged; the view is not notified.
                    throwable.printStackTrace()
                }

                override fun onPostExecute() {}
            })
    }

    fun startTracking() {
        // Clears any loading state before handing the order's id, number, type and status to the
        // view; the type defaults to BOAT when null.
        viewState.showScreenState(ScreenState.Success())

        viewState.startTracking(
            order.orderId,
            order.orderNumber,
            order.orderType ?: "BOAT",
            order.status
        )
    }

    fun updateAddresses(addressList: List<Address>) {
        // Updates the memory copy, the stored copy under order.id and the view together, so
        // createOrder sends the edited list.
        this.addressList = addressList

        orderRepository.updateAddressList(addressList, order.id)

        viewState.showAddressList(addressList)
    }

    fun updatePassenger(passenger: Passenger?) {
        // Sets the passenger on the in-memory order as well, which createOrder sends; null clears
        // it and makes the view show the empty state.
        passengerFriend = passenger
        order.passenger = passenger

        viewState.showPassenger((passengerFriend == null), passengerFriend)
    }

}
