/*
 * Koin definition that creates a ProviderItemToProviderMapper with no dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderItemToProviderMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProviderItemToProviderMapperDefinition :
    Function2<Scope, DefinitionParameters, ProviderItemToProviderMapper> {
    /**
     * Both arguments are ignored, and each invocation constructs a new
     * ProviderItemToProviderMapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProviderItemToProviderMapper {
        return ProviderItemToProviderMapper()
    }
}
