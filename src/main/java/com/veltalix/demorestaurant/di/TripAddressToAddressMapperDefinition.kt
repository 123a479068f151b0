/*
 * Gives Koin a factory function that builds a TripAddressToAddressMapper through its no-argument
 * constructor.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.TripAddressToAddressMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TripAddressToAddressMapperDefinition : Function2<Scope, DefinitionParameters, TripAddressToAddressMapper> {
    /**
     * Definition parameters are unused, and every call returns a freshly constructed mapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = TripAddressToAddressMapper()
}
