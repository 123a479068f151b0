/*
 * Moxy view state for WebPageView; there are no commands to replay.
 */
package com.veltalix.demorestaurant.ui.other.web_page

import moxy.viewstate.MvpViewState

open class `WebPageView$$State` : MvpViewState<WebPageView>(), WebPageView {
}
