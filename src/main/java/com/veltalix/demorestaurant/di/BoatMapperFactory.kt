/*
 * Koin definition function that creates a separate BoatMapper instance on each call, ignoring both
 * the scope and the definition parameters.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.boat.BoatMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * RemoteDataModule
 */
internal object BoatMapperFactory : Function2<Scope, DefinitionParameters, BoatMapper> {
    override fun invoke(scope: Scope, params: DefinitionParameters): BoatMapper {
        return BoatMapper()
    }
}
