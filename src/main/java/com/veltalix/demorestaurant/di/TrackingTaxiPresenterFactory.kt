/*
 * Creates a TrackingTaxiPresenter from the Android context, the profile, order and tenant
 * repositories, and an OrderInfoToOrderMapper, all fetched from the Koin scope handed to invoke.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.order.OrderInfoToOrderMapper
import com.veltalix.demorestaurant.ui.tracking.taxi.TrackingTaxiPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TrackingTaxiPresenterFactory :
    (Scope, DefinitionParameters) -> TrackingTaxiPresenter {

    /**
     * Lookups run on each invoke, so dependencies come from the scope at request time, not from
     * when this object was initialised.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        TrackingTaxiPresenter(
            scope.androidContext(),
            scope.get<ProfileRepository>(),
            scope.get<OrderRepository>(),
            scope.get<TenantRepository>(),
            scope.get<OrderInfoToOrderMapper>()
        )

}
