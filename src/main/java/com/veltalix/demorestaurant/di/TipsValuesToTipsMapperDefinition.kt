/*
 * Supplies Koin with a factory for TipsValuesToTipsMapper, which takes no constructor
 * dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.tenant.TipsValuesToTipsMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TipsValuesToTipsMapperDefinition : Function2<Scope, DefinitionParameters, TipsValuesToTipsMapper> {
    /**
     * Ignores both arguments and creates a new mapper on each call.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = TipsValuesToTipsMapper()
}
