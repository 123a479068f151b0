/*
 * Supplies a Koin definition: a function of scope and parameters that builds a fresh
 * AdditiveItemToAdditiveMapper on every call and reads neither argument.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.AdditiveItemToAdditiveMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * RemoteDataModule
 */
internal object AdditiveItemToAdditiveMapperFactory : Function2<Scope, DefinitionParameters, AdditiveItemToAdditiveMapper> {
    override fun invoke(scope: Scope, params: DefinitionParameters): AdditiveItemToAdditiveMapper {
        return AdditiveItemToAdditiveMapper()
    }
}
