/*
 * Relays each view call to every attached view through Moxy's command queue. Each method wraps its
 * arguments in a command, queues it, applies it to the views and then lets the one-execution
 * strategy drop it.
 */
package com.veltalix.demorestaurant.ui.dialog.news_read

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.News

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `NewsReaderView$$State` : MvpViewState<NewsReaderView>(), NewsReaderView {

    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)

        // With no view attached the command stays queued and is applied when a view attaches.
        if (hasNotView()) {
            return
        }

        views.forEach { view ->
            view.showProfile(profile)
        }

        // Removes the delivered command so it is not applied again.
        viewCommands.afterApply(command)
    }

    override fun showNews(news: News) {
        val command = ShowNewsCommand(news)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach { view ->
            view.showNews(news)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowProfileCommand(val profile: Profile) :
        ViewCommand<NewsReaderView>("showProfile", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: NewsReaderView) {
            mvpView.showProfile(profile)
        }
    }

    inner class ShowNewsCommand(val news: News) :
        ViewCommand<NewsReaderView>("showNews", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: NewsReaderView) {
            mvpView.showNews(news)
        }
    }

}
