/*
 * Koin definition that builds an OrderInfoToOrderMapper and pulls its AddressItemToAddressMapper
 * from the resolving scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.order.AddressItemToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.order.OrderInfoToOrderMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OrderInfoToOrderMapperDefinition :
    Function2<Scope, DefinitionParameters, OrderInfoToOrderMapper> {

    /**
     * An AddressItemToAddressMapper definition must be reachable from this scope, or scope.get
     * throws when this mapper is resolved.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OrderInfoToOrderMapper =
        OrderInfoToOrderMapper(
            addressItemToAddressMapper = scope.get<AddressItemToAddressMapper>()
        )
}
