/*
 * Koin definition that produces a MapObjectsMapper with no dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.MapObjectsMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MapObjectsMapperDefinition :
    Function2<Scope, DefinitionParameters, MapObjectsMapper> {
    /**
     * Neither argument is used, and each call returns a freshly constructed MapObjectsMapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MapObjectsMapper {
        return MapObjectsMapper()
    }
}
