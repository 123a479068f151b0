/*
 * Builds a TariffResponseToTariffMapper for Koin and injects the
 * BonusDataResponseToBonusDataMapper it receives through its constructor.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.tariff.BonusDataResponseToBonusDataMapper
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffResponseToTariffMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TariffResponseToTariffMapperDefinition : Function2<Scope, DefinitionParameters, TariffResponseToTariffMapper> {
    /**
     * The bonus-data mapper is looked up in the same scope, so its definition must be registered
     * there or this lookup fails. Parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = TariffResponseToTariffMapper(
        scope.get<BonusDataResponseToBonusDataMapper>()
    )
}
