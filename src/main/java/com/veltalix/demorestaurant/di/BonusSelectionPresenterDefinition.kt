/*
 * Builds a BonusSelectionPresenter for Koin, pulling the Android context, ProfileRepository and
 * OrderRepository from the resolving scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.dialog.bonus_selection.BonusSelectionPresenter

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BonusSelectionPresenterDefinition : Function2<Scope, DefinitionParameters, BonusSelectionPresenter> {
    /**
     * The definition parameters are ignored. A new presenter is built on every invoke, and Koin
     * throws if either repository or the Android context is not registered.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BonusSelectionPresenter = BonusSelectionPresenter(
        scope.androidContext(),
        scope.get<ProfileRepository>(),
        scope.get<OrderRepository>()
    )
}
