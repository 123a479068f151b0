/*
 * Builds a ProviderListPresenter for Koin. It has the widest set of dependencies in this package:
 * the Android context, the profile, shop, tenant and order repositories, and three mappers for
 * specializations, providers and provider addresses.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressItemToProviderAddress
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderItemToProviderMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SpecializationItemToSpecializationMapper
import com.veltalix.demorestaurant.ui.shop.providers.ProviderListPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The eight values are handed to the constructor positionally in the order they are resolved, so a
 * reordered constructor signature needs the matching reorder here. Each get throws when the
 * presenter is requested if its type is not defined in a loaded module. The definition parameters
 * are ignored.
 */
val providerListPresenterDefinition: (Scope, DefinitionParameters) -> ProviderListPresenter =
    {
        ps, _ ->
        val prtAndroidContext = ps.androidContext()
        val prtProfileRepository = ps.get<ProfileRepository>()
        val prtShopRepository = ps.get<ShopRepository>()
        val prtTenantRepository = ps.get<TenantRepository>()
        val prtOrderRepository = ps.get<OrderRepository>()
        val prtSpecializationItemToSpecializationMapper = ps.get<SpecializationItemToSpecializationMapper>()
        val prtProviderItemToProviderMapper = ps.get<ProviderItemToProviderMapper>()
        val prtProviderAddressItemToProviderAddress = ps.get<ProviderAddressItemToProviderAddress>()
        ProviderListPresenter(prtAndroidContext, prtProfileRepository, prtShopRepository, prtTenantRepository, prtOrderRepository, prtSpecializationItemToSpecializationMapper, prtProviderItemToProviderMapper, prtProviderAddressItemToProviderAddress)
    }
