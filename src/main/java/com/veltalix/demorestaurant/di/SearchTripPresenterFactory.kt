/*
 * Creates a SearchTripPresenter for Koin from three repositories and a trip mapper, all resolved
 * from the calling scope; unlike most factories here it takes no Android context.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.repository.trip.TripRepository
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripItemToTripMapper
import com.veltalix.demorestaurant.ui.trips.search.SearchTripPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SearchTripPresenterFactory :
    Function2<Scope, DefinitionParameters, SearchTripPresenter> {
    /**
     * Because androidContext() is not called, this definition can resolve even when no Android
     * context was registered with Koin, provided its four dependencies are defined.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        SearchTripPresenter(
            scope.get(TripRepository::class, null, null),
            scope.get(ProfileRepository::class, null, null),
            scope.get(TenantRepository::class, null, null),
            scope.get(TripItemToTripMapper::class, null, null)
        )
}
