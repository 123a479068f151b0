/*
 * Koin definition function that constructs a new BonusDataResponseToBonusDataMapper for each call;
 * nothing is resolved from the scope and the definition parameters are left unread.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.tariff.BonusDataResponseToBonusDataMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * RemoteDataModule
 */
internal object BonusDataResponseToBonusDataMapperFactory : Function2<Scope, DefinitionParameters, BonusDataResponseToBonusDataMapper> {
    override fun invoke(scope: Scope, params: DefinitionParameters): BonusDataResponseToBonusDataMapper {
        return BonusDataResponseToBonusDataMapper()
    }
}
