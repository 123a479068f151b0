/*
 * Gives Koin a factory function for AccessibleCarToCarModelMapper, whose no-argument constructor
 * needs nothing from the scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.AccessibleCarToCarModelMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AccessibleCarToCarModelMapperDefinition : Function2<Scope, DefinitionParameters, AccessibleCarToCarModelMapper> {
    /**
     * Definition parameters are unused, and every invocation returns a freshly constructed
     * instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = AccessibleCarToCarModelMapper()
}
