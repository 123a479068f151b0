/*
 * Declares the calls a presenter can make on the taxi main screen: profile, tariffs, addresses,
 * map markers, route, cars and tracking. Moxy builds MainView$$State from this interface, and the
 * annotation on each method picks how its call is queued.
 */
package com.veltalix.demorestaurant.ui.main.taxi.fragments

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.RouteLinePoint
import com.veltalix.demorestaurant.data.model.map_objects.OnMapAttachable
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.model.tariff.TariffGroup
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.state.ScreenState

import kotlin.Pair

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface MainView : MvpView {

    @OneExecution
    fun init()

    @OneExecution
    fun showProfile(profile: Profile?)

    @OneExecution
    fun showOrder(order: Order)

    @OneExecution
    fun showTariffOptionsAllowed(allowed: Boolean, hasSelectedOptions: Boolean)

    @OneExecution
    fun showTariff(tariff: Tariff?, performRequests: Boolean)

    @OneExecution
    fun showTariffList(tariffList: List<Tariff>, isLongNames: Boolean)

    @OneExecution
    fun showTariffGroupList(tariffGroupList: List<Pair<Boolean, TariffGroup>>)

    @OneExecution
    fun showAddressList(addressList: List<Address>, isShouldCostRequest: Boolean)

    @OneExecution
    fun updateAddressBlock(addressList: List<Address>)

    @OneExecution
    fun initCheckingOrderInfo(processing: Boolean, shouldStartTracking: Boolean)

    @OneExecution
    fun restartMap(map: Int)

    @OneExecution
    fun showOrderCreationWarning()

    @OneExecution
    fun showNetworkErrorDialog(listener: RequestStatusListener)

    @OneExecution
    fun prepareCarsRequest()

    /**
     * The marker argument is a Boolean paired with a Boolean-and-String pair. Implementations must
     * unpack it in that shape.
     */
    @OneExecution
    fun showMarker(marker: Pair<Boolean, Pair<Boolean, String>>)

    @OneExecution
    fun showRouteLine(route: Pair<List<RouteLinePoint>, List<LatLng>>)

    @OneExecution
    fun showOrderSummaryData(summaryTime: Double, summaryDistance: Double)

    @OneExecution
    fun startTracking(orderId: String, orderNumber: String, orderType: String, orderStatus: String, offeredPrice: String?)

    @OneExecution
    fun showCarList(carList: List<OnMapAttachable>)

    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun showCarsDuration(durationList: List<Int>)

    /**
     * Like the methods above, this runs once and is never replayed after it has been delivered.
     */
    @OneExecution
    fun onFirstLaunch()

}
