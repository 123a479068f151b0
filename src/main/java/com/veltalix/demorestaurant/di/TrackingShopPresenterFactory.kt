/*
 * Builds a TrackingShopPresenter for Koin from the resolving scope, using the Android context, the
 * profile, order and tenant repositories, and two mappers for cart response items and address
 * items.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.order.AddressItemToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.CartResponseItemToCartItemMapper
import com.veltalix.demorestaurant.ui.tracking.shop.TrackingShopPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TrackingShopPresenterFactory :
    (Scope, DefinitionParameters) -> TrackingShopPresenter {

    /**
     * androidContext() fails if no context was registered when Koin started, and each get fails if
     * its type has no definition in reach of this scope.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        TrackingShopPresenter(
            scope.androidContext(),
            scope.get<ProfileRepository>(),
            scope.get<OrderRepository>(),
            scope.get<TenantRepository>(),
            scope.get<CartResponseItemToCartItemMapper>(),
            scope.get<AddressItemToAddressMapper>()
        )

}
