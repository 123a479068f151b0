/*
 * Configures the view's banners first, then shows at most the first five promo items as banners; a
 * shorter list is shown whole.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.shop.News

@Suppress("ClassName")
private class MainProviderPromoListUpdate(
        private val presenter: MainProviderPresenter,
        private val newsList: List<News>
) {

    operator fun invoke() {
        presenter.viewState.configBanners()
        presenter.viewState.showBannerList(newsList.take(5))
    }
}
