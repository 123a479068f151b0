/*
 * Koin definition that builds an OrderListItemToOrderMapper and takes its
 * AddressItemToAddressMapper from the resolving scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.order.AddressItemToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.order.OrderListItemToOrderMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OrderListItemToOrderMapperDefinition :
    Function2<Scope, DefinitionParameters, OrderListItemToOrderMapper> {
    /**
     * The address mapper is the same type OrderInfoToOrderMapper needs, so both fail to resolve if
     * that definition is absent.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OrderListItemToOrderMapper =
        OrderListItemToOrderMapper(
            addressItemToAddressMapper = scope.get<AddressItemToAddressMapper>()
        )
}
