/*
 * Supplies Koin with the TripPointItemToTripPointMapper factory that both trip mapper definitions
 * resolve through scope.get.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.trip.TripPointItemToTripPointMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TripPointItemToTripPointMapperDefinition : Function2<Scope, DefinitionParameters, TripPointItemToTripPointMapper> {
    /**
     * Needs no dependencies of its own and ignores its arguments.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = TripPointItemToTripPointMapper()
}
