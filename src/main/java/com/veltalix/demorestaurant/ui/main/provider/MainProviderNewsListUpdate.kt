/*
 * Shows only the first five news items on the view; a shorter list is shown whole and an empty
 * list stays empty.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.shop.News

@Suppress("ClassName")
private class MainProviderNewsListUpdate(
        private val presenter: MainProviderPresenter,
        private val newsList: List<News>
) {

    operator fun invoke() {
        presenter.viewState.showNewsList(newsList.take(5))
    }
}
