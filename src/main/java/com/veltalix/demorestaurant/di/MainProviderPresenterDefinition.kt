/*
 * Wires MainProviderPresenter from sixteen scope lookups: a Context, five repositories, the
 * preferences helper and nine mappers for provider, address, catalog section, specialization and
 * story data. Every argument is resolved by type through scope.get and passed by name. The
 * definition parameters are never read, so the presenter gets no per-call input, and each invoke
 * builds a new instance. Unlike the other definitions that supply a context, this one does not
 * call androidContext().
 */
package com.veltalix.demorestaurant.di

import android.content.Context
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.repository.geo.GeoRepository
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.ReverseAddressToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressItemToProviderAddress
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderItemToProviderMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionPropertiesToPropertyMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionResponseToSectionMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionWithProductResponseToSectionMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SpecializationItemToSpecializationMapper
import com.veltalix.demorestaurant.data.storage.mappers.tenant.StoryListMapper
import com.veltalix.demorestaurant.ui.main.provider.MainProviderPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The context is resolved by type as an ordinary Context definition. It therefore depends on a
 * Context binding being visible from this scope, and a missing one fails exactly like a missing
 * mapper. The lookups run in argument order, profile repository first and story list mapper last,
 * so the first undefined type stops construction. ProviderAddressItemToProviderAddress has no
 * Mapper suffix, and its parameter name follows the type as written.
 */
internal object MainProviderPresenterDefinition : Function2<Scope, DefinitionParameters, MainProviderPresenter> {
    /**
     * When adding a mapper, match the constructor's parameter name, not the type name. A missing
     * definition for any of these types makes scope.get throw when the presenter is created.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MainProviderPresenter =
        MainProviderPresenter(
            context = scope.get<Context>(),
            profileRepository = scope.get<ProfileRepository>(),
            shopRepository = scope.get<ShopRepository>(),
            geoRepository = scope.get<GeoRepository>(),
            orderRepository = scope.get<OrderRepository>(),
            tenantRepository = scope.get<TenantRepository>(),
            preferencesHelper = scope.get<PreferencesHelper>(),
            providerItemToProviderMapper = scope.get<ProviderItemToProviderMapper>(),
            reverseAddressToAddressMapper = scope.get<ReverseAddressToAddressMapper>(),
            providerAddressToAddressMapper = scope.get<ProviderAddressToAddressMapper>(),
            sectionResponseToSectionMapper = scope.get<SectionResponseToSectionMapper>(),
            sectionPropertiesToPropertyMapper = scope.get<SectionPropertiesToPropertyMapper>(),
            providerAddressItemToProviderAddress = scope.get<ProviderAddressItemToProviderAddress>(),
            specializationItemToSpecializationMapper = scope.get<SpecializationItemToSpecializationMapper>(),
            sectionWithProductResponseToSectionMapper = scope.get<SectionWithProductResponseToSectionMapper>(),
            storyListMapper = scope.get<StoryListMapper>()
        )
}
