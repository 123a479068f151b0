/*
 * Koin definition for the splash presenter, taking the shop, order, tenant and profile
 * repositories, the preferences helper and the tenant-city mapper from the scope; it needs no
 * Android context.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.TenantCityToCityMapper
import com.veltalix.demorestaurant.ui.splash.SplashPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SplashPresenterFactory : Function2<Scope, DefinitionParameters, SplashPresenter> {
    /**
     * TenantCityToCityMapper is also requested by the settings factory with the same null
     * qualifier, so both presenters receive whatever the unqualified definition for that type
     * yields.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        SplashPresenter(
            scope.get(ShopRepository::class, null, null),
            scope.get(OrderRepository::class, null, null),
            scope.get(TenantRepository::class, null, null),
            scope.get(ProfileRepository::class, null, null),
            scope.get(PreferencesHelper::class, null, null),
            scope.get(TenantCityToCityMapper::class, null, null)
        )
}
