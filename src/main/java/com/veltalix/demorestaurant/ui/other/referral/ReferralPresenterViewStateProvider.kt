/*
 * Supplies Moxy with a new ReferralView$$State whenever the presenter needs one.
 */
package com.veltalix.demorestaurant.ui.other.referral

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ReferralPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `ReferralView$$State`()
}
