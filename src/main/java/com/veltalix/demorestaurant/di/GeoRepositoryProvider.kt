/*
 * Builds the geo repository from the geo API client and the context, both looked up by type in the
 * calling scope.
 */
package com.veltalix.demorestaurant.di

import android.content.Context
import com.veltalix.demorestaurant.data.network.interfaces.ClientGeoApi
import com.veltalix.demorestaurant.data.repository.geo.GeoRepository
import com.veltalix.demorestaurant.data.repository.geo.GeoRepositoryImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GeoRepositoryProvider : (Scope, DefinitionParameters) -> GeoRepository {

    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): GeoRepository {
        // Arguments are matched by position, so their order must follow the GeoRepositoryImpl
        // constructor.
        return GeoRepositoryImpl(
            scope.get<ClientGeoApi>(),
            scope.get<Context>()
        )
    }
}
