/*
 * Supplies Koin with a factory function that instantiates TariffGroupResponseToTariffGroupMapper,
 * which depends on nothing resolved from the scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffGroupResponseToTariffGroupMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TariffGroupResponseToTariffGroupMapperDefinition : Function2<Scope, DefinitionParameters, TariffGroupResponseToTariffGroupMapper> {
    /**
     * Definition parameters are unused, and each invocation creates a separate mapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = TariffGroupResponseToTariffGroupMapper()
}
