package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.storage.mappers.order.OrderListItemToOrderMapper
import com.veltalix.demorestaurant.ui.orders.OrdersPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for OrdersPresenter. The OrderListItemToOrderMapper goes into the
 * orderListItemToOrderMapper argument. The Android context comes from androidContext(), which requires
 * Koin to have been started with a context.
 */
internal object OrdersPresenterDefinition : Function2<Scope, DefinitionParameters, OrdersPresenter> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OrdersPresenter =
        OrdersPresenter(
            context = scope.androidContext(),
            profileRepository = scope.get<ProfileRepository>(),
            orderRepository = scope.get<OrderRepository>(),
            orderListItemToOrderMapper = scope.get<OrderListItemToOrderMapper>()
        )
}
