/*
 * Koin definition that creates a NewsItemToNewsMapper with no dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.tenant.NewsItemToNewsMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NewsItemToNewsMapperDefinition :
    Function2<Scope, DefinitionParameters, NewsItemToNewsMapper> {
    /**
     * Scope and parameters go unused; every invocation yields a new NewsItemToNewsMapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NewsItemToNewsMapper =
        NewsItemToNewsMapper()
}
