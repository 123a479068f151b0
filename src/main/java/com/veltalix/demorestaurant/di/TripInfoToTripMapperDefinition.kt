/*
 * Builds a TripInfoToTripMapper for Koin and passes it the TripPointItemToTripPointMapper it
 * delegates trip points to.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.trip.TripInfoToTripMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripPointItemToTripPointMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TripInfoToTripMapperDefinition : Function2<Scope, DefinitionParameters, TripInfoToTripMapper> {
    /**
     * The point mapper comes from this scope, where TripPointItemToTripPointMapperDefinition can
     * supply it without further dependencies. If it is not registered, the lookup fails.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = TripInfoToTripMapper(
        scope.get<TripPointItemToTripPointMapper>()
    )
}
