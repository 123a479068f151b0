/*
 * Gives Koin a Function2 that creates a SpecializationItemToSpecializationMapper, so the catalog
 * mapper can be injected without resolving anything from the scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SpecializationItemToSpecializationMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SpecializationItemToSpecializationMapperDefinition : Function2<Scope, DefinitionParameters, SpecializationItemToSpecializationMapper> {
    /**
     * Both arguments are unused, and a new mapper is built per call.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = SpecializationItemToSpecializationMapper()
}
