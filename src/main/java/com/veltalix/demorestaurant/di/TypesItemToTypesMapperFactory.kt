/*
 * Koin definition function returning a newly built TypesItemToTypesMapper on every invocation,
 * without reading the supplied scope or definition parameters.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.TypesItemToTypesMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * RemoteDataModule
 */
internal object TypesItemToTypesMapperFactory : Function2<Scope, DefinitionParameters, TypesItemToTypesMapper> {
    override fun invoke(scope: Scope, params: DefinitionParameters): TypesItemToTypesMapper {
        return TypesItemToTypesMapper()
    }
}
