/*
 * Wires ProfileRepositoryImpl with the context, API client, profile DAO and preferences helper,
 * plus a profile mapper and a Gson instance. Every dependency is fetched by type from the scope.
 * Resolution fails if any of them, such as the mapper or Gson, is missing from the loaded modules.
 */
package com.veltalix.demorestaurant.di

import android.content.Context
import com.google.gson.Gson
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepositoryImpl
import com.veltalix.demorestaurant.data.storage.dao.ProfileDao
import com.veltalix.demorestaurant.data.storage.mappers.ClientProfileToProfileMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProfileRepositoryProvider : (Scope, DefinitionParameters) -> ProfileRepository {

    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): ProfileRepository {
        // Positional arguments must keep the constructor's order: context, API, DAO, preferences,
        // mapper, Gson.
        return ProfileRepositoryImpl(
            scope.get<Context>(),
            scope.get<ClientApi>(),
            scope.get<ProfileDao>(),
            scope.get<PreferencesHelper>(),
            scope.get<ClientProfileToProfileMapper>(),
            scope.get<Gson>()
        )
    }
}
