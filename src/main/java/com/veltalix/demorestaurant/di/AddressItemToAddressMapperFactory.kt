/*
 * Koin definition function that returns a new AddressItemToAddressMapper each time it is invoked;
 * the scope and definition parameters passed in are not used.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.order.AddressItemToAddressMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * RemoteDataModule
 */
internal object AddressItemToAddressMapperFactory : Function2<Scope, DefinitionParameters, AddressItemToAddressMapper> {
    override fun invoke(scope: Scope, params: DefinitionParameters): AddressItemToAddressMapper {
        return AddressItemToAddressMapper()
    }
}
