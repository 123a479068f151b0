/*
 * Builds a TrackingPresenter from the scope's ProfileRepository and PreferencesHelper.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.tracking.TrackingPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TrackingPresenterFactory :
    (Scope, DefinitionParameters) -> TrackingPresenter {

    /**
     * No Android context is requested, so creating this presenter does not require one to have
     * been registered with Koin.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        TrackingPresenter(
            scope.get<ProfileRepository>(),
            scope.get<PreferencesHelper>()
        )

}
