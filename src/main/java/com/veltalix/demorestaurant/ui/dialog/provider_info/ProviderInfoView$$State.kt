/*
 * Records ProviderInfoView calls as commands and forwards them to attached views. Under
 * AddToEndSingleStrategy a new command replaces any earlier one of the same class and stays in
 * viewCommands. A view that attaches later, such as a recreated dialog, therefore receives the
 * latest profile and provider.
 */
package com.veltalix.demorestaurant.ui.dialog.provider_info

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.Provider
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

class `ProviderInfoView$$State`: MvpViewState<ProviderInfoView>(), ProviderInfoView {
    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)
        // Without a view the command is only stored, and it is applied when one attaches.
        if (hasNotView()) return

        views.forEach {
            it.showProfile(profile)
        }
        viewCommands.afterApply(command)
    }

    /**
     * If showProfile is called twice, only the second Profile is kept for replay.
     */
    inner class ShowProfileCommand(@JvmField val profile: Profile): ViewCommand<ProviderInfoView>("showProfile", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ProviderInfoView) {
            mvpView.showProfile(profile)
        }
    }

    override fun showProvider(provider: Provider) {
        val command = ShowProviderCommand(provider)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.showProvider(provider)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowProviderCommand(@JvmField val provider: Provider): ViewCommand<ProviderInfoView>("showProvider", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ProviderInfoView) {
            mvpView.showProvider(provider)
        }
    }
}
