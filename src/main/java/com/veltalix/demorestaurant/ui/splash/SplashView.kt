/*
 * Two one-shot commands: go on to the next screen, or open the store page.
 */
package com.veltalix.demorestaurant.ui.splash

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface SplashView : MvpView {
    @OneExecution
    fun nextActivity()

    @OneExecution
    fun openPlayStorePage()
}
