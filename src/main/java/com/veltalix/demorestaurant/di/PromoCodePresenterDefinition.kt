/*
 * Builds a PromoCodePresenter for Koin from the Android context and the profile, tenant and order
 * repositories held in the scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.ui.dialog.promocode.PromoCodePresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The arguments are passed to the constructor positionally, in resolution order. The definition
 * parameters are dropped, and a missing repository definition throws at resolution time.
 */
val promoCodePresenterDefinition: (Scope, DefinitionParameters) -> PromoCodePresenter =
    {
        ps, _ ->
        val prtAndroidContext = ps.androidContext()
        val prtProfileRepository = ps.get<ProfileRepository>()
        val prtTenantRepository = ps.get<TenantRepository>()
        val prtOrderRepository = ps.get<OrderRepository>()
        PromoCodePresenter(prtAndroidContext, prtProfileRepository, prtTenantRepository, prtOrderRepository)
    }
