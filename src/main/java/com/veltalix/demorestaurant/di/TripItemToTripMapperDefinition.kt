/*
 * Builds a TripItemToTripMapper for Koin and gives it the same kind of
 * TripPointItemToTripPointMapper dependency that TripInfoToTripMapper uses.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.trip.TripItemToTripMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripPointItemToTripPointMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TripItemToTripMapperDefinition : Function2<Scope, DefinitionParameters, TripItemToTripMapper> {
    /**
     * Resolves the point mapper from the current scope, so that definition must be registered
     * first. Definition parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = TripItemToTripMapper(
        scope.get<TripPointItemToTripPointMapper>()
    )
}
