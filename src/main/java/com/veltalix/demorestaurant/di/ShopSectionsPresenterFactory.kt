/*
 * Creates the ShopSectionsPresenter for Koin from the Android context, the profile, shop, order
 * and tenant repositories and a mapper from section responses to sections, each fetched from the
 * invoking scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionResponseToSectionMapper
import com.veltalix.demorestaurant.ui.shop.sections.ShopSectionsPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * A stateless singleton object, so the one instance can serve as the definition function wherever
 * it is registered.
 */
internal object ShopSectionsPresenterFactory :
    Function2<Scope, DefinitionParameters, ShopSectionsPresenter> {
    /**
     * androidContext() is evaluated first, so a missing Android context fails before any
     * repository lookup is attempted.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        ShopSectionsPresenter(
            scope.androidContext(),
            scope.get(ProfileRepository::class, null, null),
            scope.get(ShopRepository::class, null, null),
            scope.get(OrderRepository::class, null, null),
            scope.get(TenantRepository::class, null, null),
            scope.get(SectionResponseToSectionMapper::class, null, null)
        )
}
