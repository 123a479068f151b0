/*
 * Builds an OrderCommentPresenter for Koin from the Android context and the order and profile
 * repositories.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.dialog.order_comment.OrderCommentPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OrderCommentPresenterDefinition: Function2<Scope, DefinitionParameters, OrderCommentPresenter> {
    /**
     * The lookups run in argument order, and any undefined type makes scope.get throw. The
     * definition parameters are unused.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OrderCommentPresenter =
        OrderCommentPresenter(
            context = scope.androidContext(),
            orderRepository = scope.get<OrderRepository>(),
            profileRepository = scope.get<ProfileRepository>()
        )
}
