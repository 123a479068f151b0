/*
 * Koin definition that produces a DockMapper with no dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.boat.DockMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DockMapperDefinition :
    Function2<Scope, DefinitionParameters, DockMapper> {

    /**
     * Both arguments are ignored, and each invocation constructs a new DockMapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DockMapper {
        return DockMapper()
    }
}
