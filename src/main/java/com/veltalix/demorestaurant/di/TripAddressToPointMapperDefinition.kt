/*
 * Supplies Koin with a factory for TripAddressToPointMapper, which needs nothing resolved from the
 * scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.TripAddressToPointMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TripAddressToPointMapperDefinition : Function2<Scope, DefinitionParameters, TripAddressToPointMapper> {
    /**
     * Scope and parameters are ignored, and each call constructs a new instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = TripAddressToPointMapper()
}
