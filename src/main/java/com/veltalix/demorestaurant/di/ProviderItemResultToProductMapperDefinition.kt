/*
 * Koin definition that builds a ProviderItemResultToProductMapper from an additive mapper and a
 * type mapper, both obtained from the resolving scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.AdditiveItemToAdditiveMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.ProviderItemResultToProductMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.TypesItemToTypesMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProviderItemResultToProductMapperDefinition :
    Function2<Scope, DefinitionParameters, ProviderItemResultToProductMapper> {
    /**
     * Both dependencies are looked up by type, AdditiveItemToAdditiveMapper first and
     * TypesItemToTypesMapper second; if either is unregistered, scope.get throws and no mapper is
     * built.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProviderItemResultToProductMapper =
        ProviderItemResultToProductMapper(
            additiveMapper = scope.get<AdditiveItemToAdditiveMapper>(),
            typeMapper = scope.get<TypesItemToTypesMapper>()
        )
}
