/*
 * Builds the ShopAddressListPresenter for Koin from the Android context and the profile, shop,
 * tenant and order repositories. Each dependency is fetched from the scope at invocation time, in
 * constructor order.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.ui.dialog.address_shop_selection.fragment.ShopAddressListPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ShopAddressListPresenterFactory :
    Function2<Scope, DefinitionParameters, ShopAddressListPresenter> {
    /**
     * The DefinitionParameters passed in are not forwarded, so values supplied at injection time
     * do not reach the presenter or its dependencies.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        ShopAddressListPresenter(
            scope.androidContext(),
            scope.get(ProfileRepository::class, null, null),
            scope.get(ShopRepository::class, null, null),
            scope.get(TenantRepository::class, null, null),
            scope.get(OrderRepository::class, null, null)
        )
}
