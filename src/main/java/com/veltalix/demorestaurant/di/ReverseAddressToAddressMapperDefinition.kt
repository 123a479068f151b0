/*
 * Koin definition that creates a ReverseAddressToAddressMapper with no dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.ReverseAddressToAddressMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReverseAddressToAddressMapperDefinition :
    Function2<Scope, DefinitionParameters, ReverseAddressToAddressMapper> {
    /**
     * Neither argument is read, and every invocation constructs a new
     * ReverseAddressToAddressMapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ReverseAddressToAddressMapper {
        return ReverseAddressToAddressMapper()
    }
}
