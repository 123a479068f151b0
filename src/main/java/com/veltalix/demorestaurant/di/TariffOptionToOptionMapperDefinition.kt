/*
 * Gives Koin a factory for TariffOptionToOptionMapper, constructed without any scope lookups.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffOptionToOptionMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TariffOptionToOptionMapperDefinition : Function2<Scope, DefinitionParameters, TariffOptionToOptionMapper> {
    /**
     * Ignores its arguments and constructs a new mapper every time it is invoked.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = TariffOptionToOptionMapper()
}
