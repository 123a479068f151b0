/*
 * Gives Moxy a new OrderCommentView$$State each time it asks for this presenter's view state.
 */
package com.veltalix.demorestaurant.ui.dialog.order_comment

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `OrderCommentPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `OrderCommentView$$State`()
}
