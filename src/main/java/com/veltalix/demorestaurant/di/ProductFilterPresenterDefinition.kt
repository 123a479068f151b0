/*
 * Builds a ProductFilterPresenter for Koin from the Android context and the profile, shop and
 * order repositories found in the scope. The definition parameters go unused.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.ui.dialog.product_filter.ProductFilterPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The four values are passed to the constructor by position in the order they are resolved. Each
 * lookup throws if its type has no definition in a loaded module.
 */
val productFilterPresenterDefinition: (Scope, DefinitionParameters) -> ProductFilterPresenter =
    {
        ps, _ ->
        val prtAndroidContext = ps.androidContext()
        val prtProfileRepository = ps.get<ProfileRepository>()
        val prtShopRepository = ps.get<ShopRepository>()
        val prtOrderRepository = ps.get<OrderRepository>()
        ProductFilterPresenter(prtAndroidContext, prtProfileRepository, prtShopRepository, prtOrderRepository)
    }
