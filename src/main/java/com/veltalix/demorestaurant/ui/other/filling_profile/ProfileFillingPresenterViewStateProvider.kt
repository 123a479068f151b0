/*
 * Supplies the presenter's Moxy view state by returning a fresh `ProfileFillingView$$State` on
 * every getViewState call.
 */
package com.veltalix.demorestaurant.ui.other.filling_profile

import com.veltalix.demorestaurant.ui.other.filling_profile.fragment.`ProfileFillingView$$State`

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `ProfileFillingPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ProfileFillingView$$State`()
    }
}
