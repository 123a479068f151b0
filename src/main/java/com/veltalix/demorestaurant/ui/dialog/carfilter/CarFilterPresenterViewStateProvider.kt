/*
 * Returns a new CarFilterView$$State each time Moxy asks; that object queues and delivers the
 * presenter's view commands.
 */
package com.veltalix.demorestaurant.ui.dialog.carfilter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CarFilterPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `CarFilterView$$State`()
    }
}
