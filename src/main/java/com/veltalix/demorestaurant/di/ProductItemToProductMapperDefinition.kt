/*
 * Koin definition that creates a ProductItemToProductMapper with no dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.ProductItemToProductMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProductItemToProductMapperDefinition :
    Function2<Scope, DefinitionParameters, ProductItemToProductMapper> {
    /**
     * Both arguments are ignored, and every invocation constructs a new
     * ProductItemToProductMapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProductItemToProductMapper {
        return ProductItemToProductMapper()
    }
}
