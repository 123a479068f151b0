/*
 * Koin definition that creates a ProviderAddressPolygonToPolygonMapper with no dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.address.ProviderAddressPolygonToPolygonMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProviderAddressPolygonToPolygonMapperDefinition :
    Function2<Scope, DefinitionParameters, ProviderAddressPolygonToPolygonMapper> {
    /**
     * Neither argument is read; each call returns a new polygon mapper, the type
     * ProviderAddressItemToProviderAddress asks the scope for.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProviderAddressPolygonToPolygonMapper =
        ProviderAddressPolygonToPolygonMapper()
}
