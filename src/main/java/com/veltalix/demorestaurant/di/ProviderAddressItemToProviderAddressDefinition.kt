/*
 * Koin definition that builds a ProviderAddressItemToProviderAddress and supplies its polygon
 * mapper from the resolving scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressItemToProviderAddress
import com.veltalix.demorestaurant.data.storage.mappers.shop.address.ProviderAddressPolygonToPolygonMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProviderAddressItemToProviderAddressDefinition :
    Function2<Scope, DefinitionParameters, ProviderAddressItemToProviderAddress> {
    /**
     * The addressMapper argument is resolved by type, so whatever
     * ProviderAddressPolygonToPolygonMapper definition is registered is used; without one,
     * scope.get throws.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProviderAddressItemToProviderAddress =
        ProviderAddressItemToProviderAddress(
            addressMapper = scope.get<ProviderAddressPolygonToPolygonMapper>()
        )
}
