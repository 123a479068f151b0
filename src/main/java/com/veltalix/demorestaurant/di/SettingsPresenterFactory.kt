/*
 * Koin definition for the settings presenter, combining the Android context, tenant and profile
 * repositories, the preferences helper and a tenant-city mapper taken from the scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.TenantCityToCityMapper
import com.veltalix.demorestaurant.ui.other.settings.SettingsPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SettingsPresenterFactory :
    Function2<Scope, DefinitionParameters, SettingsPresenter> {
    /**
     * Each scope.get passes a null qualifier and null parameters, so it matches the unqualified
     * definition of that type; a definition registered only under a qualifier would not be found.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        SettingsPresenter(
            scope.androidContext(),
            scope.get(TenantRepository::class, null, null),
            scope.get(ProfileRepository::class, null, null),
            scope.get(PreferencesHelper::class, null, null),
            scope.get(TenantCityToCityMapper::class, null, null)
        )
}
