/*
 * Contract a presenter uses to drive the offer list screen: profile setup, order tracking,
 * response checking, offers and screen state. Every method is OneExecution, so each call reaches a
 * view once, and it waits in the queue until one attaches.
 */
package com.veltalix.demorestaurant.ui.tracking.offers

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.order.WorkerOffer
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface OfferListView: MvpView {

    @OneExecution
    fun initVars(profile: Profile)

    @OneExecution
    fun startTracking(orderId: String)

    @OneExecution
    fun enableResponseChecking(enable: Boolean)

    @OneExecution
    fun onStartResultChecking(processing: Boolean, requestId: String)

    @OneExecution
    fun showOfferList(list: List<WorkerOffer>)

    @OneExecution
    fun showScreenState(screenState: ScreenState)

}
