/*
 * Supplies Koin with the shop root presenter, built from the Android context, the shop, order,
 * profile and tenant repositories and three mappers for providers and provider addresses. The
 * scope passed to invoke is the only source of these dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressItemToProviderAddress
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderItemToProviderMapper
import com.veltalix.demorestaurant.ui.shop.ShopRootPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ShopRootPresenterFactory :
    Function2<Scope, DefinitionParameters, ShopRootPresenter> {
    /**
     * Two mappers deal with provider addresses, ProviderAddressToAddressMapper and
     * ProviderAddressItemToProviderAddress; both are requested by exact class, so each needs its
     * own definition available in the scope.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        ShopRootPresenter(
            scope.androidContext(),
            scope.get(ShopRepository::class, null, null),
            scope.get(OrderRepository::class, null, null),
            scope.get(ProfileRepository::class, null, null),
            scope.get(TenantRepository::class, null, null),
            scope.get(ProviderItemToProviderMapper::class, null, null),
            scope.get(ProviderAddressToAddressMapper::class, null, null),
            scope.get(ProviderAddressItemToProviderAddress::class, null, null)
        )
}
