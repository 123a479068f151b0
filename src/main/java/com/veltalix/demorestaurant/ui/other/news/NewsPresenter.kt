/*
 * Loads news for the stored profile one page at a time and pushes the results to NewsView through
 * Moxy's viewState. init must run first, because it fills the lateinit profile and clears the
 * repository's stored news before asking for the first page. Each request's callback updates the
 * shared isLoading, maxPage and newsList fields. A first request replaces newsList and a later one
 * appends to it.
 */
package com.veltalix.demorestaurant.ui.other.news

import android.content.Context

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.base.BaseMeta
import com.veltalix.demorestaurant.data.network.response.shop.ProviderNewsItem
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.tenant.NewsItemToNewsMapper
import com.veltalix.demorestaurant.util.CollectionHelper.checkItemsAre
import com.veltalix.demorestaurant.util.ErrorUtils

import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

class NewsPresenter(
        private val context: Context,
        private val profileRepository: ProfileRepository,
        private val tenantRepository: TenantRepository,
        private val newsItemToNewsMapper: NewsItemToNewsMapper
): MvpPresenter<NewsView>() {

    lateinit var profile: Profile

    var isLoading = false

    /**
     * page goes to the repository as a string, and the code here never increments it; only a
     * failed non-first request steps it back.
     */
    var page = 1
    /**
     * Set from the server's total count on each success, rounded up to whole pages of ten.
     */
    var maxPage = 1

    var newsList: List<IHasId> = listOf(News(true, "fake_news"),News(true, "fake_news"),News(true, "fake_news"),News(true, "fake_news"),News(true, "fake_news"))

    fun init() {
        profile = profileRepository.getProfile()
        tenantRepository.deleteNewsList()
        requestNewsList(true)
    }

    fun requestNewsList(isFirstRequest: Boolean) {
        tenantRepository.requestNewsList(profile, page.toString(), null, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                // isLoading stays true from here until onError or onSuccess clears it, since
                // onPostExecute leaves it alone.
                isLoading = true
            }

            override fun onPostExecute() {
            }

            override fun onError(throwable: Throwable) {
                // Shows the error, keeps the current list, and steps page back after a failed next
                // page so the same page is requested again.
                if (!isFirstRequest) page--
                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
                isLoading = false
            }

            override fun onSuccess(list: List<Any>, meta: BaseMeta?) {

                // ten news per page
                maxPage = (meta?.totalCount?.toInt() ?: 10) .let {
                    // For example, a totalCount of 25 gives 2 full pages plus a remainder of 5, so
                    // maxPage is 3. A missing meta or count is treated as 10, which gives 1.
                    val countPage = it / 10
                    return@let if (it % 10 > 0) countPage + 1 else countPage
                }

                // The !! throws a NullPointerException if checkItemsAre returns null, and
                // onSuccess then stops before the view or isLoading is updated.
                newsList = if(!isFirstRequest) newsList + newsItemToNewsMapper.responseToCachedList(list.checkItemsAre<ProviderNewsItem>()!!) else newsItemToNewsMapper.responseToCachedList(list.checkItemsAre<ProviderNewsItem>()!!)
                viewState.showNewsList(newsList)
                viewState.showScreenState(ScreenState.Success())
                isLoading = false
            }
        })
    }

}
