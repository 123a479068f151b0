/*
 * Builds an OwnTripListPresenter for Koin from the trip repository, the profile repository and the
 * trip item mapper. Unlike the other definitions here, it passes no Android context.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.trip.TripRepository
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripItemToTripMapper
import com.veltalix.demorestaurant.ui.trips.own_trips.OwnTripListPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OwnTripListPresenterDefinition: Function2<Scope, DefinitionParameters, OwnTripListPresenter> {
    /**
     * The TripItemToTripMapper is bound to the tripMapper parameter, whose name differs from the
     * type name.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OwnTripListPresenter =
        OwnTripListPresenter(
            tripMapper = scope.get<TripItemToTripMapper>(),
            tripRepository = scope.get<TripRepository>(),
            profileRepository = scope.get<ProfileRepository>()
        )
}
