/*
 * Moxy view state that forwards showFragmentList to attached views and queues the call as a
 * command under the one-execution strategy, so a view that attaches later still receives it once.
 */
package com.veltalix.demorestaurant.ui.dialog.address_shop_selection

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `AddressShopSelectionView$$State` : MvpViewState<AddressShopSelectionView>(), AddressShopSelectionView {

    override fun showFragmentList(deliveryTypeList: List<String>) = ShowFragmentListCommand(deliveryTypeList)
        .run {
            viewCommands.beforeApply(this)
            // Returning before afterApply leaves the command queued; afterApply is what removes a
            // one-execution command.
            if (hasNotView()) return@run
            views.forEach { view -> view.showFragmentList(deliveryTypeList) }
            viewCommands.afterApply(this)
        }

    inner class ShowFragmentListCommand internal constructor(val deliveryTypeList: List<String>) : ViewCommand<AddressShopSelectionView>("showFragmentList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: AddressShopSelectionView) {
            mvpView.showFragmentList(deliveryTypeList)
        }
    }
}
