/*
 * Gives Koin a factory for StoryListMapper, built through its no-argument constructor.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.tenant.StoryListMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StoryListMapperDefinition : Function2<Scope, DefinitionParameters, StoryListMapper> {
    /**
     * Scope and parameters are ignored, and every call returns a new instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = StoryListMapper()
}
