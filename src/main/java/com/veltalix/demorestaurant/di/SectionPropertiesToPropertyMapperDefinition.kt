/*
 * Builds a SectionPropertiesToPropertyMapper for Koin through a Function2 that matches Koin's
 * definition signature, with no injected dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionPropertiesToPropertyMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SectionPropertiesToPropertyMapperDefinition : Function2<Scope, DefinitionParameters, SectionPropertiesToPropertyMapper> {
    /**
     * Ignores both arguments and returns a new instance on every call.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = SectionPropertiesToPropertyMapper()
}
