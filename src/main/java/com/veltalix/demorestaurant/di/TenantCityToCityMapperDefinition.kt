/*
 * Supplies Koin with a factory that builds a TenantCityToCityMapper through its no-argument
 * constructor.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.TenantCityToCityMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TenantCityToCityMapperDefinition : Function2<Scope, DefinitionParameters, TenantCityToCityMapper> {
    /**
     * Both arguments go unused, and each call returns a new instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = TenantCityToCityMapper()
}
