/*
 * Builds a ProfilePresenter for Koin. It resolves the Android context, the order, tenant and
 * profile repositories and the client-profile mapper from the scope, then passes them to the
 * constructor in exactly that order.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.ClientProfileToProfileMapper
import com.veltalix.demorestaurant.ui.profile.ProfilePresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The constructor order here differs from other definitions in this package, where the profile
 * repository comes first, so check the order against this constructor alone. Missing definitions
 * throw when the presenter is resolved.
 */
val profilePresenterDefinition: (Scope, DefinitionParameters) -> ProfilePresenter =
    {
        ps, _ ->
        val prtAndroidContext = ps.androidContext()
        val prtOrderRepository = ps.get<OrderRepository>()
        val prtTenantRepository = ps.get<TenantRepository>()
        val prtProfileRepository = ps.get<ProfileRepository>()
        val prtClientProfileToProfileMapper = ps.get<ClientProfileToProfileMapper>()
        ProfilePresenter(prtAndroidContext, prtOrderRepository, prtTenantRepository, prtProfileRepository, prtClientProfileToProfileMapper)
    }
