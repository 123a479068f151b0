/*
 * Creates a MapPresenter from the Koin scope with the Android context, five repositories and the
 * reverse geocoding mapper. The definition parameters are ignored.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.geo.GeoRepository
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.ReverseAddressToAddressMapper
import com.veltalix.demorestaurant.ui.map.MapPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for MapPresenter. The Android context is passed as the context argument. The
 * reverse geocoding mapper, of type ReverseAddressToAddressMapper, is bound to
 * reverseAddressToAddressMapper, the constructor's parameter name.
 */
internal object MapPresenterDefinition: Function2<Scope, DefinitionParameters, MapPresenter> {
    /**
     * Each call builds a new presenter and resolves its dependencies in argument order. A missing
     * definition for any of the six looked-up types makes scope.get throw.
     * ReverseAddressToAddressMapper is also requested by MainPresenterDefinition and
     * MainProviderPresenterDefinition, so changing how it is defined affects all three presenters.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MapPresenter =
        MapPresenter(
            context = scope.androidContext(),
            geoRepository = scope.get<GeoRepository>(),
            shopRepository = scope.get<ShopRepository>(),
            orderRepository = scope.get<OrderRepository>(),
            tenantRepository = scope.get<TenantRepository>(),
            profileRepository = scope.get<ProfileRepository>(),
            reverseAddressToAddressMapper = scope.get<ReverseAddressToAddressMapper>()
        )
}
