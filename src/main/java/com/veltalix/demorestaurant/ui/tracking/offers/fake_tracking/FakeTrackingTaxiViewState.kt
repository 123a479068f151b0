/*
 * Command proxy between a presenter and the tracking views: each interface method wraps its
 * arguments in a command, passes it to the queue through beforeApply, then forwards the call to
 * every attached view and ends with afterApply. What stays in the queue depends on each command's
 * strategy. AddToEndSingle commands replace any earlier command of the same class and stay queued,
 * so a view that attaches later is rebuilt from the latest initVars, order, address, checking,
 * price and reject-button calls. Skip commands are never queued, so offer list, change-button and
 * screen-state calls made while no view is attached are lost.
 */
package com.veltalix.demorestaurant.ui.tracking.offers.fake_tracking

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy

class `FakeTrackingTaxiView$$State` : MvpViewState<FakeTrackingTaxiView>(), FakeTrackingTaxiView {

    override fun initVars(profile: Profile, order: Order) {
        val command: InitVarsCommand = InitVarsCommand(profile, order)
        // Replaces any earlier InitVarsCommand in the queue before the view check, so a detached
        // view still gets the newest profile and order when it attaches.
        viewCommands.beforeApply(command)

        // Returning here leaves the command queued; the strategy keeps it for the next view that
        // attaches.
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.initVars(profile, order)
        }

        // For AddToEndSingle this does nothing, so the command stays queued after it is applied
        // and is replayed to a reattached view.
        viewCommands.afterApply(command)
    }

    /**
     * Carries both profile and order so that a replay restores them together.
     */
    inner class InitVarsCommand internal constructor(val profile: Profile,
                                                     val order: Order)
        : ViewCommand<FakeTrackingTaxiView>("initVars", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FakeTrackingTaxiView) {
            mvpView.initVars(profile, order)
        }
    }

    override fun showOrder(order: Order) {
        val command: ShowOrderCommand = ShowOrderCommand(order)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showOrder(order)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowOrderCommand internal constructor(val order: Order)
        : ViewCommand<FakeTrackingTaxiView>("showOrder", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FakeTrackingTaxiView) {
            mvpView.showOrder(order)
        }
    }

    override fun showAddressList(addressList: List<Address>, withRipple: Boolean) {
        val command: ShowAddressListCommand = ShowAddressListCommand(addressList, withRipple)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showAddressList(addressList, withRipple)
        }

        viewCommands.afterApply(command)
    }

    /**
     * A replay reuses the stored withRipple flag, so a restored view gets the same ripple choice
     * as the original call.
     */
    inner class ShowAddressListCommand internal constructor(
                                                    val addressList: List<Address>,
                                                    val withRipple: Boolean)
        : ViewCommand<FakeTrackingTaxiView>("showAddressList", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FakeTrackingTaxiView) {
            mvpView.showAddressList(addressList, withRipple)
        }
    }

    /**
     * With the Skip strategy, beforeApply and afterApply leave the queue unchanged, so with no
     * view attached this call has no effect at all.
     */
    override fun showOfferList() {
        val command: ShowOfferListCommand = ShowOfferListCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showOfferList()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Takes no arguments, and the command is never kept for replay.
     */
    inner class ShowOfferListCommand internal constructor()
        : ViewCommand<FakeTrackingTaxiView>("showOfferList", SkipStrategy::class.java) {
        override fun apply(mvpView: FakeTrackingTaxiView) {
            mvpView.showOfferList()
        }
    }

    /**
     * Replaces any earlier processing flag in the queue, so only the last value is replayed.
     */
    override fun initCheckingOrderInfo(processing: Boolean) {
        val command: InitCheckingOrderInfoCommand = InitCheckingOrderInfoCommand(processing)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.initCheckingOrderInfo(processing)
        }

        viewCommands.afterApply(command)
    }

    inner class InitCheckingOrderInfoCommand internal constructor(val processing: Boolean)
        : ViewCommand<FakeTrackingTaxiView>("initCheckingOrderInfo",
                                            AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FakeTrackingTaxiView) {
            mvpView.initCheckingOrderInfo(processing)
        }
    }

    /**
     * A null requestId is passed through unchanged to every view and into the queued command.
     */
    override fun initCheckingUpdateOrder(processing: Boolean, requestId: String?) {
        val command: InitCheckingUpdateOrderCommand = InitCheckingUpdateOrderCommand(processing, requestId)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.initCheckingUpdateOrder(processing, requestId)
        }

        viewCommands.afterApply(command)
    }

    inner class InitCheckingUpdateOrderCommand internal constructor(
                                                                    val processing: Boolean,
                                                                    val requestId: String?)
        : ViewCommand<FakeTrackingTaxiView>("initCheckingUpdateOrder",
                                            AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FakeTrackingTaxiView) {
            mvpView.initCheckingUpdateOrder(processing, requestId)
        }
    }

    /**
     * A null price is stored and replayed as it is, replacing any earlier queued price.
     */
    override fun showOfferedPrice(offeredPrice: String?) {
        val command: ShowOfferedPriceCommand = ShowOfferedPriceCommand(offeredPrice)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showOfferedPrice(offeredPrice)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowOfferedPriceCommand internal constructor(val offeredPrice: String?)
        : ViewCommand<FakeTrackingTaxiView>("showOfferedPrice",
                                            AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FakeTrackingTaxiView) {
            mvpView.showOfferedPrice(offeredPrice)
        }
    }

    override fun showRejectButton(show: Boolean) {
        val command: ShowRejectButtonCommand = ShowRejectButtonCommand(show)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showRejectButton(show)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Only the latest show or hide choice is queued, so a restored view gets the final button
     * visibility.
     */
    inner class ShowRejectButtonCommand internal constructor(val show: Boolean)
        : ViewCommand<FakeTrackingTaxiView>("showRejectButton",
            AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: FakeTrackingTaxiView) {
            mvpView.showRejectButton(show)
        }
    }

    /**
     * With the Skip strategy, an enabled state set while no view is attached is dropped, unlike
     * the reject button's visibility above.
     */
    override fun showChangeButtonState(enabled: Boolean) {
        val command: ShowChangeButtonStateCommand = ShowChangeButtonStateCommand(enabled)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showChangeButtonState(enabled)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowChangeButtonStateCommand internal constructor(val enabled: Boolean)
        : ViewCommand<FakeTrackingTaxiView>("showChangeButtonState", SkipStrategy::class.java) {
        override fun apply(mvpView: FakeTrackingTaxiView) {
            mvpView.showChangeButtonState(enabled)
        }
    }

    /**
     * A screen state sent while no view is attached is lost, and a reattached view does not get
     * the last one.
     */
    override fun showScreenState(screenState: ScreenState) {
        val command: ShowScreenStateCommand = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showScreenState(screenState)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Built and passed to the queue like the others, though the Skip strategy never stores it.
     */
    inner class ShowScreenStateCommand internal constructor(val screenState: ScreenState)
        : ViewCommand<FakeTrackingTaxiView>("showScreenState", SkipStrategy::class.java) {
        override fun apply(mvpView: FakeTrackingTaxiView) {
            mvpView.showScreenState(screenState)
        }
    }

}
