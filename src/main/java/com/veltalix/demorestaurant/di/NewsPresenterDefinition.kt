/*
 * Supplies Koin with a NewsPresenter built from the Android context, the profile and tenant
 * repositories, and the news item mapper.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.tenant.NewsItemToNewsMapper
import com.veltalix.demorestaurant.ui.other.news.NewsPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Declared as a Function2 over Scope and DefinitionParameters, so it fits where Koin expects a
 * definition lambda.
 */
internal object NewsPresenterDefinition : Function2<Scope, DefinitionParameters, NewsPresenter> {
    /**
     * Parameters are ignored, and each call makes a new presenter.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NewsPresenter =
        NewsPresenter(
            context = scope.androidContext(),
            profileRepository = scope.get<ProfileRepository>(),
            tenantRepository = scope.get<TenantRepository>(),
            newsItemToNewsMapper = scope.get<NewsItemToNewsMapper>()
        )
}
