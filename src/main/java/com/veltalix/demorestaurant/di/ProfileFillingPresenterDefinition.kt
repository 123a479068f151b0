/*
 * Builds a ProfileFillingPresenter for Koin from the Android context, the ProfileRepository and
 * the mapper that turns a client profile into a profile.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.storage.mappers.ClientProfileToProfileMapper
import com.veltalix.demorestaurant.ui.other.filling_profile.ProfileFillingPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * All three come from the scope and are passed to the constructor by position. The second lambda
 * argument, the definition parameters, is ignored.
 */
val profileFillingPresenterDefinition: (Scope, DefinitionParameters) -> ProfileFillingPresenter =
    {
        ps, _ ->
        val prtAndroidContext = ps.androidContext()
        val prtProfileRepository = ps.get<ProfileRepository>()
        val prtClientProfileToProfileMapper = ps.get<ClientProfileToProfileMapper>()
        ProfileFillingPresenter(prtAndroidContext, prtProfileRepository, prtClientProfileToProfileMapper)
    }
