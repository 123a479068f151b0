/*
 * Builds a TripsPresenter from the scope's Android context and ProfileRepository.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.trips.TripsPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TripsPresenterFactory :
    (Scope, DefinitionParameters) -> TripsPresenter {

    /**
     * The Android context comes from androidContext(), which needs a context registered when Koin
     * was started.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        TripsPresenter(
            scope.androidContext(),
            scope.get<ProfileRepository>()
        )

}
