/*
 * Koin definition that creates a SectionResponseToSectionMapper with no dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionResponseToSectionMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SectionResponseToSectionMapperDefinition :
    Function2<Scope, DefinitionParameters, SectionResponseToSectionMapper> {
    /**
     * Scope and parameters are ignored, and every call returns a fresh
     * SectionResponseToSectionMapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SectionResponseToSectionMapper =
        SectionResponseToSectionMapper()
}
