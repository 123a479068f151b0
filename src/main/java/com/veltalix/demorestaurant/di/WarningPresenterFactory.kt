/*
 * Builds a WarningPresenter from the scope's Android context and ProfileRepository, as a stateless
 * object Koin can call for each resolution.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.dialog.warning.WarningPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WarningPresenterFactory :
    (Scope, DefinitionParameters) -> WarningPresenter {

    /**
     * Arguments are positional: context first, then the repository.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        WarningPresenter(
            scope.androidContext(),
            scope.get<ProfileRepository>()
        )

}
