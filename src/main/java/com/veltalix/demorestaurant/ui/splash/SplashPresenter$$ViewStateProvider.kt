/*
 * Hands Moxy a new SplashView$$State instance each time a SplashPresenter view state is requested.
 */
package com.veltalix.demorestaurant.ui.splash

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SplashPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `SplashView$$State`()
}
