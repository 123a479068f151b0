/*
 * Koin definition that creates a ReferralItemToReferralMapper with no dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.tenant.ReferralItemToReferralMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReferralItemToReferralMapperDefinition :
    Function2<Scope, DefinitionParameters, ReferralItemToReferralMapper> {
    /**
     * Scope and parameters go unused; every call returns a new ReferralItemToReferralMapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ReferralItemToReferralMapper =
        ReferralItemToReferralMapper()
}
