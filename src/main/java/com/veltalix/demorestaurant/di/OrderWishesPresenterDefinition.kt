/*
 * Builds an OrderWishesPresenter for Koin from the Android context plus the profile and tenant
 * repositories, and ignores the definition parameters.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.ui.dialog.wishes.OrderWishesPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OrderWishesPresenterDefinition: Function2<Scope, DefinitionParameters, OrderWishesPresenter> {
    /**
     * The context argument is evaluated first, so a Koin start without an Android context throws
     * here before either repository is resolved.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OrderWishesPresenter =
        OrderWishesPresenter(
            context = scope.androidContext(),
            profileRepository = scope.get<ProfileRepository>(),
            tenantRepository = scope.get<TenantRepository>()
        )
}
