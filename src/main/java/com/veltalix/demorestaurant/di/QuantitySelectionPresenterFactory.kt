/*
 * Koin definition that builds a QuantitySelectionPresenter from the Android context and the
 * profile repository resolved from the scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.dialog.quantity_selection.QuantitySelectionPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object QuantitySelectionPresenterFactory :
    Function2<Scope, DefinitionParameters, QuantitySelectionPresenter> {
    /**
     * Each invocation calls the constructor again; whether the result is shared depends on how
     * this definition is registered.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        QuantitySelectionPresenter(
            scope.androidContext(),
            scope.get(ProfileRepository::class, null, null)
        )
}
