/*
 * Builds an AddressProviderSelectionPresenter from the scope's Android context and its
 * ShopRepository; as a stateless object shaped like a Koin definition function, one instance
 * serves every resolution.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.ui.dialog.address_provider_selection.AddressProviderSelectionPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AddressProviderSelectionPresenterFactory :
    (Scope, DefinitionParameters) -> AddressProviderSelectionPresenter {

    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        AddressProviderSelectionPresenter(
            scope.androidContext(),
            scope.get<ShopRepository>()
        )

}
