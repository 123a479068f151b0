/*
 * Koin definition that creates a ProviderAddressToAddressMapper with no dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressToAddressMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProviderAddressToAddressMapperDefinition :
    Function2<Scope, DefinitionParameters, ProviderAddressToAddressMapper> {
    /**
     * Scope and parameters are unused, and every call constructs a fresh
     * ProviderAddressToAddressMapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProviderAddressToAddressMapper =
        ProviderAddressToAddressMapper()
}
