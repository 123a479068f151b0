/*
 * When the bonus dialog confirms, asks the presenter to refresh the bonus count and then to fetch
 * the order price again.
 */
package com.veltalix.demorestaurant.ui.shop.checkout

import com.veltalix.demorestaurant.ui.dialog.bonus_selection.BonusSelectionDialog

class BonusConfirmListener(private val activity: ShopCheckoutActivity): BonusSelectionDialog.OnConfirmListener {
    override fun onConfirm(bonusCount: Int) {
        activity.presenter.refreshBonusCount()
        activity.presenter.getOrderPrice()
    }
}
