/*
 * Koin definition that assembles the shop checkout presenter from the Android context, four
 * repositories, the preferences helper and two mappers, one for provider addresses and one for
 * order time intervals. All seven non-context dependencies come from the scope passed to invoke.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.order.TimeIntervalToOrderTimeIntervalMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressToAddressMapper
import com.veltalix.demorestaurant.ui.shop.checkout.ShopCheckoutPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ShopCheckoutPresenterFactory :
    Function2<Scope, DefinitionParameters, ShopCheckoutPresenter> {
    /**
     * Lookups run in the listed order and the first one without a matching definition throws, so
     * no presenter is created when any dependency is missing.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ShopCheckoutPresenter(
        scope.androidContext(),
        scope.get(ProfileRepository::class, null, null),
        scope.get(OrderRepository::class, null, null),
        scope.get(ShopRepository::class, null, null),
        scope.get(TenantRepository::class, null, null),
        scope.get(PreferencesHelper::class, null, null),
        scope.get(ProviderAddressToAddressMapper::class, null, null),
        scope.get(TimeIntervalToOrderTimeIntervalMapper::class, null, null)
    )
}
