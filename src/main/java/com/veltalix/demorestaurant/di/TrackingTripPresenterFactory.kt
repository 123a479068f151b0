/*
 * Provides a TrackingTripPresenter built from the Android context, the trip, tenant and profile
 * repositories, and three mappers: trip info to trip, segment item to segment, and trip address to
 * address.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.repository.trip.TripRepository
import com.veltalix.demorestaurant.data.storage.mappers.TripAddressToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.SegmentItemToSegmentMapper
import com.veltalix.demorestaurant.data.storage.mappers.trip.TripInfoToTripMapper
import com.veltalix.demorestaurant.ui.tracking.trip.TrackingTripPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TrackingTripPresenterFactory :
    (Scope, DefinitionParameters) -> TrackingTripPresenter {

    /**
     * The order here places the trip mapper between the tenant and profile repositories; arguments
     * are positional and must match the presenter's constructor exactly.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        TrackingTripPresenter(
            scope.androidContext(),
            scope.get<TripRepository>(),
            scope.get<TenantRepository>(),
            scope.get<TripInfoToTripMapper>(),
            scope.get<ProfileRepository>(),
            scope.get<SegmentItemToSegmentMapper>(),
            scope.get<TripAddressToAddressMapper>()
        )

}
