/*
 * Commands the reader presenter sends; both run once per call and are not replayed when a view
 * reattaches.
 */
package com.veltalix.demorestaurant.ui.dialog.news_read

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.News

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface NewsReaderView : MvpView {

    @OneExecution
    fun showProfile(profile: Profile)

    @OneExecution
    fun showNews(news: News)
}
