/*
 * Loads one news item for the reader dialog and hands it to the view. On first attach it reads the
 * profile, then asks the tenant repository for the item; a success is mapped to News and sent
 * through viewState, while an error is only printed.
 */
package com.veltalix.demorestaurant.ui.dialog.news_read

import android.content.Context

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.shop.ProviderNewsResult
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository

import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

class NewsReaderPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val tenantRepository: TenantRepository,
    private val newsId: String
) : MvpPresenter<NewsReaderView>() {

    lateinit var profile: Profile

    /**
     * The profile must be set before requestNews, which passes it to the repository; the reverse
     * order would throw on the uninitialized lateinit.
     */
    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        requestNews(newsId)
    }


    private fun requestNews(newsId: String) {
        tenantRepository.requestNews(profile, newsId, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {

            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
            }

            override fun onSuccess(result: ProviderNewsResult) {
                // Null fields become empty strings so News always gets non-null values; the item
                // id is the one requested.
                viewState.showNews(News(newsId, result.activeFrom ?: "", result.name ?: "", result.description ?: "", result.logo ?: "", 0))
            }

            override fun onPostExecute() {
            }
        })
    }

}
