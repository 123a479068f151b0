/*
 * Creates an OwnAddressPresenter from the Android context and the tenant and profile repositories
 * held by the Koin scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.ui.own_addresses.OwnAddressPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OwnAddressPresenterDefinition : Function2<Scope, DefinitionParameters, OwnAddressPresenter> {
    /**
     * The tenant repository is resolved before the profile repository. Each call yields a new
     * presenter and ignores the definition parameters.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OwnAddressPresenter =
        OwnAddressPresenter(
            context = scope.androidContext(),
            tenantRepository = scope.get<TenantRepository>(),
            profileRepository = scope.get<ProfileRepository>()
        )
}
