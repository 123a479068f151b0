/*
 * Supplies Koin with a BoatsOrderPresenter built from the Android context, four repositories and a
 * BoatMapper, each looked up in the scope passed to invoke.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.boat.BoatRepository
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.boat.BoatMapper
import com.veltalix.demorestaurant.ui.boats.BoatsOrderPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BoatsOrderPresenterFactory :
    (Scope, DefinitionParameters) -> BoatsOrderPresenter {

    /**
     * Each get returns what that type's Koin definition yields: the same instance for a single, a
     * new one for a factory.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        BoatsOrderPresenter(
            scope.androidContext(),
            scope.get<ProfileRepository>(),
            scope.get<OrderRepository>(),
            scope.get<TenantRepository>(),
            scope.get<BoatRepository>(),
            scope.get<BoatMapper>()
        )

}
