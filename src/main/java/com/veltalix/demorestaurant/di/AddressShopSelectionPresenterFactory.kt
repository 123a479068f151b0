/*
 * Creates an AddressShopSelectionPresenter by taking the Android context and the shop, order and
 * profile repositories out of the Koin scope at the moment the definition is resolved.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.ui.dialog.address_shop_selection.AddressShopSelectionPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AddressShopSelectionPresenterFactory :
    (Scope, DefinitionParameters) -> AddressShopSelectionPresenter {

    /**
     * Arguments are positional, so their order must follow the presenter's constructor; if any of
     * these types has no definition in reach of the scope, resolution fails here.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        AddressShopSelectionPresenter(
            scope.androidContext(),
            scope.get<ShopRepository>(),
            scope.get<OrderRepository>(),
            scope.get<ProfileRepository>()
        )

}
