/*
 * Builds a TipsConfirmationPresenter for Koin from the Android context and the profile repository
 * found in the given scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.dialog.tips_confirmation.TipsConfirmationPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TipsConfirmationPresenterFactory :
    Function2<Scope, DefinitionParameters, TipsConfirmationPresenter> {
    /**
     * A new presenter is constructed on every call; nothing is cached inside this object.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        TipsConfirmationPresenter(
            scope.androidContext(),
            scope.get(ProfileRepository::class, null, null)
        )
}
