/*
 * Assembles a MainPresenter from the Koin scope. The Android context, three repositories, a
 * preferences helper and seven mappers are each looked up by type and passed by name. Nothing is
 * read from the definition parameters, so every one of these types must already be registered in
 * the graph. Each invoke call constructs a new presenter.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.repository.geo.GeoRepository
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.CarItemToCarMapper
import com.veltalix.demorestaurant.data.storage.mappers.MapObjectsMapper
import com.veltalix.demorestaurant.data.storage.mappers.ReverseAddressToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffGroupResponseToTariffGroupMapper
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffOptionToOptionMapper
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffResponseToTariffMapper
import com.veltalix.demorestaurant.ui.main.taxi.fragments.MainPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Kotlin evaluates the arguments top to bottom, so the lookups run in the order they are written.
 * If any type has no definition, scope.get throws and no presenter is built, even though earlier
 * dependencies were already resolved. androidContext() throws in the same way when Koin was
 * started without an Android context.
 */
internal object MainPresenterDefinition : Function2<Scope, DefinitionParameters, MainPresenter> {
    /**
     * Named arguments keep the wiring correct if the constructor parameter order changes.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MainPresenter =
        MainPresenter(
            context = scope.androidContext(),
            carItemToCarMapper = scope.get<CarItemToCarMapper>(),
            geoRepository = scope.get<GeoRepository>(),
            mapObjectsMapper = scope.get<MapObjectsMapper>(),
            orderRepository = scope.get<OrderRepository>(),
            profileRepository = scope.get<ProfileRepository>(),
            preferencesHelper = scope.get<PreferencesHelper>(),
            tariffResponseToTariffMapper = scope.get<TariffResponseToTariffMapper>(),
            tariffOptionToOptionMapper = scope.get<TariffOptionToOptionMapper>(),
            tenantRepository = scope.get<TenantRepository>(),
            reverseAddressToAddressMapper = scope.get<ReverseAddressToAddressMapper>(),
            tariffGroupResponseToTariffGroupMapper = scope.get<TariffGroupResponseToTariffGroupMapper>()
        )
}
