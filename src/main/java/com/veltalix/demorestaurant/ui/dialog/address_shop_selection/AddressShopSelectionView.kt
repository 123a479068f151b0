/*
 * Declares the dialog's single view command, delivered once per call via Moxy's one-execution
 * strategy.
 */
package com.veltalix.demorestaurant.ui.dialog.address_shop_selection

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface AddressShopSelectionView : MvpView {

    @OneExecution
    fun showFragmentList(deliveryTypeList: List<String>)
}
