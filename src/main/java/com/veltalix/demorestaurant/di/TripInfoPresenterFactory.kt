/*
 * Builds a TripInfoPresenter from the Android context, the profile and trip repositories, and the
 * segment and trip-info mappers taken from the resolving Koin scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.trip.TripRepository
import com.veltalix.demorestaurant.data.storage.mappers.trip.SegmentItemToSegmentMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripInfoToTripMapper
import com.veltalix.demorestaurant.ui.trips.info.TripInfoPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TripInfoPresenterFactory :
    (Scope, DefinitionParameters) -> TripInfoPresenter {

    /**
     * Whether this presenter and the trip tracking one receive the same mapper instances depends
     * on how those mappers are declared in Koin.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        TripInfoPresenter(
            scope.androidContext(),
            scope.get<ProfileRepository>(),
            scope.get<TripRepository>(),
            scope.get<SegmentItemToSegmentMapper>(),
            scope.get<TripInfoToTripMapper>()
         )

}
