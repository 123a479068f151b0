/*
 * Builds an AutocompleteViewModel for Koin. It pulls the Android context, three repositories and
 * an address mapper out of the given scope and passes them to the constructor in order. The
 * definition parameters are ignored, so a caller cannot hand in values for a single instance.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.geo.GeoRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.ReverseAddressToAddressMapper
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Every get call fails when the ViewModel is created, not at startup, if no loaded module defines
 * that type.
 */
val autocompleteViewModelDefinition: (Scope, DefinitionParameters) -> AutocompleteViewModel =
    {
        ps, _ ->
        val prtAndroidContext = ps.androidContext()
        val prtProfileRepository = ps.get<ProfileRepository>()
        val prtGeoRepository = ps.get<GeoRepository>()
        val prtTenantRepository = ps.get<TenantRepository>()
        val prtReverseAddressToAddressMapper = ps.get<ReverseAddressToAddressMapper>()
        AutocompleteViewModel(prtAndroidContext, prtProfileRepository, prtGeoRepository, prtTenantRepository, prtReverseAddressToAddressMapper)
    }
