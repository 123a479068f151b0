/*
 * Creates a TripRouteSelectionPresenter from the Android context and the profile, order and shop
 * repositories resolved through the given Koin scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.ui.dialog.trip_route_selection.TripRouteSelectionPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TripRouteSelectionPresenterFactory :
    (Scope, DefinitionParameters) -> TripRouteSelectionPresenter {

    /**
     * If any get asks for a type with no definition reachable from this scope, the whole
     * construction fails before the presenter exists.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        TripRouteSelectionPresenter(
            scope.androidContext(),
            scope.get<ProfileRepository>(),
            scope.get<OrderRepository>(),
            scope.get<ShopRepository>()
        )

}
