/*
 * Creates a new section view-state proxy each time the presenter asks for one.
 */
package com.veltalix.demorestaurant.ui.shop.sections

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ShopSectionsPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ShopSectionsView$$State`()
    }
}
