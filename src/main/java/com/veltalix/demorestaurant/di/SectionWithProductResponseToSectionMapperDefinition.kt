/*
 * Builds a SectionWithProductResponseToSectionMapper for Koin and wires in the
 * ProductItemToProductMapper it needs, resolved from the same scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.ProductItemToProductMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionWithProductResponseToSectionMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SectionWithProductResponseToSectionMapperDefinition : Function2<Scope, DefinitionParameters, SectionWithProductResponseToSectionMapper> {
    /**
     * Resolution fails unless a ProductItemToProductMapper definition is registered in this scope.
     * Definition parameters are not used.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = SectionWithProductResponseToSectionMapper(
        scope.get<ProductItemToProductMapper>()
    )
}
