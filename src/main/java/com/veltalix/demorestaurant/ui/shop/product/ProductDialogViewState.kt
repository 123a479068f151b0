/*
 * Passes each ProductDialogView call through Moxy's command queue: the arguments are wrapped in a
 * command, the queue is told before it is applied, the call goes to every attached view, and the
 * queue is told afterwards. Each inner class holds one call's arguments and repeats that call on a
 * given view through apply, which is how queued calls reach a view that attaches later. Because
 * all commands use OneExecutionStateStrategy, a call made with no view attached stays queued until
 * one attaches, and a call that reached the views is removed once afterApply runs.
 */
package com.veltalix.demorestaurant.ui.shop.product

import com.veltalix.demorestaurant.data.model.shop.Additive
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.Product
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * The presenter calls this object in place of the view. Every method uses the same four steps, so
 * a method added to ProductDialogView needs a matching method and command class here.
 */
open class `ProductDialogView$$State` : MvpViewState<ProductDialogView>(), ProductDialogView {
    override fun showProduct(
        product: Product,
        imageFormat: String,
        cartItem: CartItem,
        currency: String
    ) {
        val command = ShowProductCommand(product, imageFormat, cartItem, currency)
        // The strategy sees the command before any view does, which puts it in the queue.
        viewCommands.beforeApply(command)
        // Returning before afterApply leaves the command queued, so it runs once when a view
        // attaches.
        if (hasNotView()) return
        // Several views may be attached; each receives the same arguments.
        for (view in views) {
            view.showProduct(product, imageFormat, cartItem, currency)
        }
        // With OneExecution this removes the command, so a view attaching later does not get
        // showProduct again.
        viewCommands.afterApply(command)
    }

    override fun showCutlery(cartItem: CartItem) {
        val command = ShowCutleryCommand(cartItem)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showCutlery(cartItem)
        }
        viewCommands.afterApply(command)
    }

    override fun showCartItem(cartItem: CartItem, typeIndex: Int, isSaved: Boolean) {
        val command = ShowCartItemCommand(cartItem, typeIndex, isSaved)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showCartItem(cartItem, typeIndex, isSaved)
        }
        viewCommands.afterApply(command)
    }

    /**
     * A null isMinusEnabled is passed through unchanged, both directly and inside the queued
     * command.
     */
    override fun changeQuantityState(isMinusEnabled: Boolean?, isPlusEnabled: Boolean) {
        val command = ChangeQuantityStateCommand(isMinusEnabled, isPlusEnabled)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.changeQuantityState(isMinusEnabled, isPlusEnabled)
        }
        viewCommands.afterApply(command)
    }

    override fun setCheckListener(product: Product) {
        val command = SetCheckListenerCommand(product)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.setCheckListener(product)
        }
        viewCommands.afterApply(command)
    }

    override fun showQuantity(quantity: Int) {
        val command = ShowQuantityCommand(quantity)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showQuantity(quantity)
        }
        viewCommands.afterApply(command)
    }

    override fun showAdditives(checkedAdditiveList: List<Additive>) {
        val command = ShowAdditivesCommand(checkedAdditiveList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showAdditives(checkedAdditiveList)
        }
        viewCommands.afterApply(command)
    }

    /**
     * A null priceNoDiscount is stored and forwarded as null.
     */
    override fun showCost(cost: Double, priceNoDiscount: Double?) {
        val command = ShowCostCommand(cost, priceNoDiscount)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showCost(cost, priceNoDiscount)
        }
        viewCommands.afterApply(command)
    }

    override fun showControlButton(enable: Boolean, text: String) {
        val command = ShowControlButtonCommand(enable, text)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showControlButton(enable, text)
        }
        viewCommands.afterApply(command)
    }

    override fun showError(text: String) {
        val command = ShowErrorCommand(text)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showError(text)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Same steps as the other methods; all four flags and the count travel together in one
     * command.
     */
    override fun onUpdatedProduct(
        isDeleted: Boolean,
        withDismiss: Boolean,
        refreshCostRequired: Boolean,
        count: Int
    ) {
        val command =
            OnUpdatedProductCommand(isDeleted, withDismiss, refreshCostRequired, count)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.onUpdatedProduct(isDeleted, withDismiss, refreshCostRequired, count)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Stores the showProduct arguments so apply can repeat the call; the first constructor
     * argument is the tag Moxy keeps for this command and matches the method name.
     */
    inner class ShowProductCommand(
        val product: Product,
        val imageFormat: String,
        val cartItem: CartItem,
        val currency: String
    ) : ViewCommand<ProductDialogView>("showProduct", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProductDialogView) {
            mvpView.showProduct(product, imageFormat, cartItem, currency)
        }
    }

    inner class ShowCutleryCommand(
        val cartItem: CartItem
    ) : ViewCommand<ProductDialogView>("showCutlery", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProductDialogView) {
            mvpView.showCutlery(cartItem)
        }
    }

    /**
     * Keeps typeIndex and isSaved alongside the cart item so a queued replay shows the same
     * selection.
     */
    inner class ShowCartItemCommand(
        val cartItem: CartItem,
        val typeIndex: Int,
        val isSaved: Boolean
    ) : ViewCommand<ProductDialogView>("showCartItem", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProductDialogView) {
            mvpView.showCartItem(cartItem, typeIndex, isSaved)
        }
    }

    /**
     * The nullable isMinusEnabled is kept as nullable, matching the view method.
     */
    inner class ChangeQuantityStateCommand(
        val isMinusEnabled: Boolean?,
        val isPlusEnabled: Boolean
    ) :
        ViewCommand<ProductDialogView>(
            "changeQuantityState",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(mvpView: ProductDialogView) {
            mvpView.changeQuantityState(isMinusEnabled, isPlusEnabled)
        }
    }

    inner class SetCheckListenerCommand(val product: Product) :
        ViewCommand<ProductDialogView>("setCheckListener", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProductDialogView) {
            mvpView.setCheckListener(product)
        }
    }

    inner class ShowQuantityCommand(val quantity: Int) :
        ViewCommand<ProductDialogView>("showQuantity", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProductDialogView) {
            mvpView.showQuantity(quantity)
        }
    }

    /**
     * Holds the list reference it was given and passes that same reference to the view on replay.
     */
    inner class ShowAdditivesCommand(val checkedAdditiveList: List<Additive>) :
        ViewCommand<ProductDialogView>("showAdditives", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProductDialogView) {
            mvpView.showAdditives(checkedAdditiveList)
        }
    }

    /**
     * Both cost values are replayed exactly as given, including a null priceNoDiscount.
     */
    inner class ShowCostCommand(val cost: Double, val priceNoDiscount: Double?) :
        ViewCommand<ProductDialogView>("showCost", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProductDialogView) {
            mvpView.showCost(cost, priceNoDiscount)
        }
    }

    inner class ShowControlButtonCommand(val enable: Boolean, val text: String) :
        ViewCommand<ProductDialogView>(
            "showControlButton",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(mvpView: ProductDialogView) {
            mvpView.showControlButton(enable, text)
        }
    }

    /**
     * An error shown while no view is attached is still delivered once on attach.
     */
    inner class ShowErrorCommand(val text: String) :
        ViewCommand<ProductDialogView>("showError", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProductDialogView) {
            mvpView.showError(text)
        }
    }

    /**
     * Replays the update result with its four values in the same order as onUpdatedProduct.
     */
    inner class OnUpdatedProductCommand(
        val isDeleted: Boolean,
        val withDismiss: Boolean,
        val refreshCostRequired: Boolean,
        val count: Int
    ) :
        ViewCommand<ProductDialogView>("onUpdatedProduct", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProductDialogView) {
            mvpView.onUpdatedProduct(isDeleted, withDismiss, refreshCostRequired, count)
        }
    }
}
