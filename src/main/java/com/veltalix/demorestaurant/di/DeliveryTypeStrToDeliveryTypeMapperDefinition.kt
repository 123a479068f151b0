/*
 * Koin definition that creates a DeliveryTypeStrToDeliveryTypeMapper, which needs no dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.DeliveryTypeStrToDeliveryTypeMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DeliveryTypeStrToDeliveryTypeMapperDefinition :
    Function2<Scope, DefinitionParameters, DeliveryTypeStrToDeliveryTypeMapper> {

    /**
     * Scope and parameters go unused; every call returns a newly constructed mapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DeliveryTypeStrToDeliveryTypeMapper =
        DeliveryTypeStrToDeliveryTypeMapper()
}
