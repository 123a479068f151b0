/*
 * Builds a CallPresenter for Koin from the scope's Android context and ProfileRepository.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.dialog.call.CallPresenter

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CallPresenterDefinition : Function2<Scope, DefinitionParameters, CallPresenter> {
    /**
     * The parameters are unused. Each invoke constructs a fresh presenter, and resolution fails if
     * ProfileRepository has no definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CallPresenter = CallPresenter(
        scope.androidContext(),
        scope.get<ProfileRepository>()
    )
}
