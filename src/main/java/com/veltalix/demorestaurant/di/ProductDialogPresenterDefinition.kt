/*
 * Builds a ProductDialogPresenter for Koin. It resolves the Android context, the profile, shop and
 * order repositories, and a mapper for provider items into products, then passes all five to the
 * constructor in that order.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.ProviderItemResultToProductMapper
import com.veltalix.demorestaurant.ui.shop.product.ProductDialogPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Any dependency missing from the loaded modules makes the lookup throw when this presenter is
 * first requested. The unused second argument means nothing supplied at the injection site reaches
 * the presenter.
 */
val productDialogPresenterDefinition: (Scope, DefinitionParameters) -> ProductDialogPresenter =
    {
        ps, _ ->
        val prtAndroidContext = ps.androidContext()
        val prtProfileRepository = ps.get<ProfileRepository>()
        val prtShopRepository = ps.get<ShopRepository>()
        val prtOrderRepository = ps.get<OrderRepository>()
        val prtProviderItemResultToProductMapper = ps.get<ProviderItemResultToProductMapper>()
        ProductDialogPresenter(prtAndroidContext, prtProfileRepository, prtShopRepository, prtOrderRepository, prtProviderItemResultToProductMapper)
    }
