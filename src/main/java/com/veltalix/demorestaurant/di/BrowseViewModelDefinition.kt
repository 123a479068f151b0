/*
 * Builds a BrowseViewModel for Koin by taking the Android context and the profile and tenant
 * repositories from the resolving scope. It never reads the definition parameters.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.ui.other.browse.BrowseViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Declared as a Function2 over Scope and DefinitionParameters, the same shape as a Koin definition
 * lambda with a Scope receiver.
 */
internal object BrowseViewModelDefinition: Function2<Scope, DefinitionParameters, BrowseViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BrowseViewModel =
        BrowseViewModel(
            context = scope.androidContext(),
            profileRepository = scope.get<ProfileRepository>(),
            tenantRepository = scope.get<TenantRepository>()
        )
}
