/*
 * Drives the date-interval dialog. When the first view attaches, it loads the profile and the
 * temporary order. getOrderPrice then sends these to the order repository, along with the chosen
 * date or interval, the addresses and the cart. A successful price response carries time
 * intervals, which are mapped, saved one by one and shown in the view, and a loading indicator is
 * shown around the request. profile is lateinit and is set only in onFirstViewAttach, so
 * getOrderPrice must not run before the first view has attached.
 */
package com.veltalix.demorestaurant.ui.dialog.date_interval_selection

import android.content.Context

import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.OrderTimeInterval
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.order.CostResult
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.storage.mappers.order.TimeIntervalToOrderTimeIntervalMapper

import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

class IntervalSelectionPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val orderRepository: OrderRepository,
    private val timeIntervalToOrderTimeIntervalMapper: TimeIntervalToOrderTimeIntervalMapper
) : MvpPresenter<IntervalSelectionView>() {

    /**
     * Assigned only in onFirstViewAttach; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var profile: Profile
    private var order: Order? = null

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        // Requires a temporary order to exist already; if the repository returns null, this line
        // throws and showProfile is never called.
        order = orderRepository.getTempOrder()!!
        viewState.showProfile(profile)
    }

    fun getOrderPrice(
        date: String,
        interval: OrderTimeInterval?,
        addressList: MutableList<Address>,
        cartList: MutableList<CartItem?>,
        summaryCost: String
    ) {
        viewState.showLoadingState(true)
        order?.let { event ->
            val mInterval = interval ?: OrderTimeInterval().apply {
                this.date = date
            }
            // Promo, passenger, delivery type and provider address come from the stored order, and
            // null cart entries are dropped before the request.
            orderRepository.getOrderPrice(
                context,
                event,
                mInterval,
                profile,
                addressList,
                event.promo,
                event.passenger,
                cartList.filterNotNull(),
                summaryCost,
                event.deliveryType,
                event.providerAddressId,
                null,
                object : RequestCallbackListener {
                    // A failure only clears the loading indicator, so no interval list reaches the
                    // view.
                    override fun onError(throwable: Throwable) {
                        throwable.printStackTrace()
                        viewState.showLoadingState(false)
                    }

                    override fun onPreExecute(disposable: Disposable) {}

                    override fun onSuccess(param: CostResult) {
                        viewState.showLoadingState(false)
                        // Each mapped interval gets its id, if needed, before it is saved, so the
                        // saved entries and the displayed list carry the same ids.
                        val cachedOrderList =
                            timeIntervalToOrderTimeIntervalMapper.responseToCachedList(param.timeInterval)
                        cachedOrderList.forEach { cachedInterval ->
                            // without shop intervals the id is generated locally
                            if (!AppParams.WITH_SHOP_INTERVALS) {
                                cachedInterval.intervalId = cachedInterval.generateUniqueId()
                            }
                            orderRepository.insertOrderTimeInterval(cachedInterval)
                        }

                        viewState.showIntervalList(cachedOrderList.toMutableList())
                    }

                    override fun onPostExecute() {}
                })
        }
    }

}
