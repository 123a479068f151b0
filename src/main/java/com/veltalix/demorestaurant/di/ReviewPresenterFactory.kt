/*
 * Supplies Koin with a ReviewPresenter built from the Android context plus the profile and order
 * repositories, looked up without qualifier or parameters.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.dialog.review.ReviewPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReviewPresenterFactory : Function2<Scope, DefinitionParameters, ReviewPresenter> {
    /**
     * Arguments are resolved left to right, so a missing OrderRepository definition fails only
     * after the context and profile lookups succeed.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ReviewPresenter(
        scope.androidContext(),
        scope.get(ProfileRepository::class, null, null),
        scope.get(OrderRepository::class, null, null)
    )
}
