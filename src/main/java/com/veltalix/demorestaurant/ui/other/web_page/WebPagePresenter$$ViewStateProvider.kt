/*
 * Gives Moxy a new WebPageView$$State each time it asks for this presenter's view state.
 */
package com.veltalix.demorestaurant.ui.other.web_page

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `WebPagePresenter$$ViewStateProvider` : ViewStateProvider() {
	override fun getViewState(): MvpViewState<out MvpView> {
		return `WebPageView$$State`()
	}
}
