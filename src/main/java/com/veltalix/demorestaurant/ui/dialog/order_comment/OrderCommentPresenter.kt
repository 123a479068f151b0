/*
 * Supplies the order comment dialog with data. When the first view attaches, it reads the profile
 * and the temporary order from their repositories and sends the order to the view.
 */
package com.veltalix.demorestaurant.ui.dialog.order_comment

import android.content.Context

import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository

import moxy.MvpPresenter

import timber.log.Timber

class OrderCommentPresenter(
    private val context: Context,
    private val orderRepository: OrderRepository,
    private val profileRepository: ProfileRepository
) : MvpPresenter<OrderCommentView>() {

    var profile: Profile? = null
    var order: Order? = null

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        order = orderRepository.getTempOrder()
        // With no temporary order, nothing is sent and only an error is logged, so the fields stay
        // empty.
        order?.let {
            viewState.showOrder(it)
        } ?: run {
            Timber.e("Order is null!")
        }

    }

}
