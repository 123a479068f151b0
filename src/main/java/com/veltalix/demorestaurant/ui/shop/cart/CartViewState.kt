/*
 * Implements the cart screen interface as a buffering proxy that the presenter calls instead of
 * the real screen. Each method wraps its arguments in a command object, registers it with the
 * command queue, forwards the call to every attached view, and then tells the queue the command
 * was applied. The nested command classes keep those arguments and repeat the same call through
 * apply when the queue later delivers them to a newly attached view. With the one-execution
 * strategy, a command stays queued only until some view has received it.
 */
package com.veltalix.demorestaurant.ui.shop.cart

import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.other.DeliveryType
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * Every override below follows the same steps in the same order, and the order matters: the
 * command must be queued before the early return so it survives while no view is attached.
 */
class `CartView$$State` : MvpViewState<CartView>(), CartView {
    override fun initVars(
        profile: Profile?,
        tariff: Tariff?,
        order: Order?,
        provider: Provider?,
        typeList: List<Pair<Boolean, DeliveryType>>?
    ) {

        val command =
            InitVarsCommand(profile, tariff, order, provider, typeList)

        // Queuing comes first so that, with no view attached, the early return below still leaves
        // the command waiting to be replayed on attach.
        viewCommands.beforeApply(command)

        // Without a view the method stops here and afterApply is skipped, so the one-execution
        // strategy keeps the command in the queue.
        if (hasNotView()) {
            return
        }

        // All attached views receive the same arguments; views is the collection held by the base
        // class.
        for (view in views) {
            view.initVars(
                profile,
                tariff,
                order,
                provider,
                typeList
            )
        }

        // afterApply lets the strategy drop the command now that a view has run it, so it does not
        // run again on the next attach.
        viewCommands.afterApply(command)
    }

    /**
     * The cart item is passed through unchanged, null included, both to the views and into the
     * stored command.
     */
    override fun addCutleryIntoCartList(cartItem: CartItem?) {
        val command =
            AddCutleryIntoCartListCommand(
                cartItem
            )

        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.addCutleryIntoCartList(cartItem)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The Boolean and Double arguments are copied into the command as values, so a later replay
     * shows exactly what was sent at this moment.
     */
    override fun configDeliveryTypeAdapter(
        isExceedsMinimumPrice: Boolean,
        minPrice: Double,
        addressIsInCity: Boolean,
        summaryCost: Double,
        buttonState: String?
    ) {

        val command = ConfigDeliveryTypeAdapterCommand(
            isExceedsMinimumPrice,
            minPrice,
            addressIsInCity,
            summaryCost,
            buttonState
        )

        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.configDeliveryTypeAdapter(
                isExceedsMinimumPrice,
                minPrice,
                addressIsInCity,
                summaryCost,
                buttonState
            )
        }

        viewCommands.afterApply(command)
    }

    /**
     * The button state string is forwarded as is; interpreting it is left to the view.
     */
    override fun showButtonState(buttonState: String?) {

        val command = ShowButtonStateCommand(
            buttonState
        )

        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showButtonState(buttonState)
        }

        viewCommands.afterApply(command)
    }

    override fun showDeliveryCost(cost: Double) {

        val command = ShowDeliveryCostCommand(
            cost
        )

        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showDeliveryCost(cost)
        }

        viewCommands.afterApply(command)
    }

    /**
     * A null cart item is queued and forwarded like any other value.
     */
    override fun showUpdatedCartItem(cartItem: CartItem?) {

        val command = ShowUpdatedCartItemCommand(
            cartItem
        )

        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showUpdatedCartItem(cartItem)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Carries no arguments, so its command only triggers the refresh again when it is replayed.
     */
    override fun updateProductList() {

        val command = UpdateProductListCommand()

        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.updateProductList()
        }

        viewCommands.afterApply(command)
    }

    override fun showProductOfferList(offerList: List<IHasId>?) {

        val command = ShowProductOfferListCommand(
            offerList
        )

        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showProductOfferList(offerList)
        }

        viewCommands.afterApply(command)
    }

    /**
     * All three strings go out together in one command, so a replay never mixes a price with a
     * different currency.
     */
    override fun showCartPrice(priceFromDb: String?, totalPrice: String?, currency: String?) {

        val command = ShowCartPriceCommand(
            priceFromDb,
            totalPrice,
            currency
        )

        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showCartPrice(priceFromDb, totalPrice, currency)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Same queue-then-forward order as the other methods, with no data to store.
     */
    override fun showEmptyState() {

        val command = ShowEmptyStateCommand()

        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showEmptyState()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Command classes are inner, tied to this state instance; the first ViewCommand argument is
     * the tag naming the method, and the strategy class decides when the command is kept or
     * removed.
     */
    inner class InitVarsCommand(
        val profile: Profile?,
        val tariff: Tariff?,
        val order: Order?,
        val provider: Provider?,
        val typeList: List<Pair<Boolean, DeliveryType>>?
    ) :
        ViewCommand<CartView>("initVars", OneExecutionStateStrategy::class.java) {

        /**
         * The queue calls apply on replay; it repeats the original call with the stored arguments.
         */
        override fun apply(mvpView: CartView) {
            mvpView.initVars(profile, tariff, order, provider, typeList)
        }
    }

    inner class AddCutleryIntoCartListCommand(
        val cartItem: CartItem?
    ) :
        ViewCommand<CartView>(
            "addCutleryIntoCartList",
            OneExecutionStateStrategy::class.java
        ) {

        override fun apply(mvpView: CartView) {
            mvpView.addCutleryIntoCartList(cartItem)
        }
    }

    /**
     * Fields mirror the method parameters one for one, so apply can rebuild the exact call.
     */
    inner class ConfigDeliveryTypeAdapterCommand(
        val isExceedsMinimumPrice: Boolean,
        val minPrice: Double,
        val addressIsInCity: Boolean,
        val summaryCost: Double,
        val buttonState: String?
    ) :
        ViewCommand<CartView>(
            "configDeliveryTypeAdapter",
            OneExecutionStateStrategy::class.java
        ) {

        override fun apply(mvpView: CartView) {
            mvpView.configDeliveryTypeAdapter(
                isExceedsMinimumPrice,
                minPrice,
                addressIsInCity,
                summaryCost,
                buttonState
            )
        }
    }

    inner class ShowButtonStateCommand(
        val buttonState: String?
    ) :
        ViewCommand<CartView>(
            "showButtonState",
            OneExecutionStateStrategy::class.java
        ) {

        override fun apply(mvpView: CartView) {
            mvpView.showButtonState(buttonState)
        }
    }

    /**
     * Holds a plain Double, so the replayed cost cannot be null.
     */
    inner class ShowDeliveryCostCommand(
        val cost: Double
    ) :
        ViewCommand<CartView>(
            "showDeliveryCost",
            OneExecutionStateStrategy::class.java
        ) {

        override fun apply(mvpView: CartView) {
            mvpView.showDeliveryCost(cost)
        }
    }

    inner class ShowUpdatedCartItemCommand(
        val cartItem: CartItem?
    ) :
        ViewCommand<CartView>(
            "showUpdatedCartItem",
            OneExecutionStateStrategy::class.java
        ) {

        override fun apply(mvpView: CartView) {
            mvpView.showUpdatedCartItem(cartItem)
        }
    }

    /**
     * No fields, because the interface method takes no arguments.
     */
    inner class UpdateProductListCommand :
        ViewCommand<CartView>(
            "updateProductList",
            OneExecutionStateStrategy::class.java
        ) {

        override fun apply(mvpView: CartView) {
            mvpView.updateProductList()
        }
    }

    inner class ShowProductOfferListCommand(
        val offerList: List<IHasId>?
    ) :
        ViewCommand<CartView>(
            "showProductOfferList",
            OneExecutionStateStrategy::class.java
        ) {

        override fun apply(mvpView: CartView) {
            mvpView.showProductOfferList(offerList)
        }
    }

    /**
     * Keeps the three price strings in the same order as the interface method.
     */
    inner class ShowCartPriceCommand(
        val priceFromDb: String?,
        val totalPrice: String?,
        val currency: String?
    ) :
        ViewCommand<CartView>(
            "showCartPrice",
            OneExecutionStateStrategy::class.java
        ) {

        override fun apply(mvpView: CartView) {
            mvpView.showCartPrice(priceFromDb, totalPrice, currency)
        }
    }

    /**
     * Like the list update command, it has no state and only repeats the call.
     */
    inner class ShowEmptyStateCommand :
        ViewCommand<CartView>(
            "showEmptyState",
            OneExecutionStateStrategy::class.java
        ) {

        override fun apply(mvpView: CartView) {
            mvpView.showEmptyState()
        }
    }
}
