/*
 * Koin definition function producing a new BoatForOrderMapper per invocation, with no dependencies
 * pulled from the scope and no definition parameters read.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.boat.BoatForOrderMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * RemoteDataModule
 */
internal object BoatForOrderMapperFactory : Function2<Scope, DefinitionParameters, BoatForOrderMapper> {
    override fun invoke(scope: Scope, params: DefinitionParameters): BoatForOrderMapper {
        return BoatForOrderMapper()
    }
}
