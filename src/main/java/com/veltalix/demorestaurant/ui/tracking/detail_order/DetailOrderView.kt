/*
 * Moxy view contract for the order detail screen, implemented by DetailOrderView$$State; all nine
 * methods are one-execution commands.
 */
package com.veltalix.demorestaurant.ui.tracking.detail_order

import androidx.core.util.Pair
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.order.WorkerTipsType
import com.veltalix.demorestaurant.data.network.response.order.CarData
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface DetailOrderView : MvpView {
    @OneExecution
    fun showOrder(order: Order, carData: CarData?)
    @OneExecution
    fun showAddressList(addressList: List<Address>, order: Order)
    /**
     * rating may be null, so the view must handle an order with no rating.
     */
    @OneExecution
    fun showRating(rating: Int?)
    @OneExecution
    fun onTipsSent(success: Boolean)
    @OneExecution
    fun showRejectButton(show: Boolean)
    /**
     * reportUrl may be null, which implementations must accept.
     */
    @OneExecution
    fun showReportButton(reportUrl: String?)
    @OneExecution
    fun startTracking(orderId: String, orderNumber: String, orderType: String)
    @OneExecution
    fun showScreenState(screenState: ScreenState)
    /**
     * Each tip entry pairs a WorkerTipsType with a Float; summaryCost is passed as a String.
     */
    @OneExecution
    fun showTips(tipList: List<Pair<WorkerTipsType, Float>>, summaryCost: String)
}
