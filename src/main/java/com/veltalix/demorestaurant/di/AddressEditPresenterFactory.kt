/*
 * Builds an AddressEditPresenter for Koin from the Android context and the tenant and profile
 * repositories, resolving each from the given scope when the definition is invoked.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.ui.own_addresses.address_edit.AddressEditPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AddressEditPresenterFactory :
    Function2<Scope, DefinitionParameters, AddressEditPresenter> {
    /**
     * Resolution fails before construction if the context or either repository has no matching
     * definition in the scope.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        AddressEditPresenter(
            scope.androidContext(),
            scope.get(TenantRepository::class, null, null),
            scope.get(ProfileRepository::class, null, null)
        )
}
