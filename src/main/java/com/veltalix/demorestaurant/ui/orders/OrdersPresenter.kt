/*
 * Loads a page of orders for the stored profile, then sends a loading, error or success state and
 * the mapped order list to the view. init must run before getOrderList because profile is lateinit
 * and is read when the request is built. The repository replies through a RequestCallbackListener.
 * onPreExecute shows Loading and onError shows an Error state. onSuccess maps the raw items to
 * Order objects, then shows Success and the list. isLoading is set when a request starts and
 * cleared in both onError and onSuccess, so it marks a request in flight.
 */
package com.veltalix.demorestaurant.ui.orders

import android.content.Context
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.order.OrderListItem
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.order.OrderListItemToOrderMapper
import com.veltalix.demorestaurant.util.CollectionHelper
import io.reactivex.disposables.Disposable
import java.util.Date
import moxy.MvpPresenter

class OrdersPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val orderRepository: OrderRepository,
    private val orderListItemToOrderMapper: OrderListItemToOrderMapper
) : MvpPresenter<OrdersView>() {

    var isLoading = false
    lateinit var profile: Profile

    /**
     * The date range is in epoch milliseconds. endDate is read once, when the presenter is
     * constructed, and is not refreshed for each request.
     */
    var startDate = 1L
    var endDate = Date().time
    var page = 1
    var pageSize = 50

    fun init() {
        profile = profileRepository.getProfile()
    }

    fun getOrderList() {
        isLoading = true

        // The statuses go to the repository as one comma-separated string. Nothing here changes
        // page or pageSize, so repeated calls ask for the same page.
        val statusList = "completed,executing,pre_order,rejected,car_assigned,car_at_place,new"

        orderRepository.getOrderList(
            context, profile, endDate, page, pageSize, startDate, statusList,
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onPostExecute() {
                }

                override fun onError(throwable: Throwable) {
                    isLoading = false
                    viewState.showScreenState(ScreenState.Error("error"))
                    throwable.printStackTrace()
                }

                override fun onSuccess(list: List<Any>) {
                    isLoading = false
                    // Fails unless every item is an OrderListItem
                    val orderList: List<Order> =
                        orderListItemToOrderMapper.responseToCachedList(CollectionHelper.cast<OrderListItem>(list)!!)
                    viewState.showScreenState(ScreenState.Success())
                    viewState.showOrderList(orderList)
                }
            })
    }

}
