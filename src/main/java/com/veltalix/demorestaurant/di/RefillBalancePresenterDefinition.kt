/*
 * Koin factory lambda that builds a RefillBalancePresenter from the Android context and the
 * profile and tenant repositories in the scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.ui.dialog.refill_balance.RefillBalancePresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The definition parameters are ignored. Each lookup must find a registered definition, or
 * creating the presenter throws.
 */
val refillBalancePresenterDefinition: (Scope, DefinitionParameters) -> RefillBalancePresenter =
    {
        ps, _ ->
        val prtAndroidContext = ps.androidContext()
        val prtProfileRepository = ps.get<ProfileRepository>()
        val prtTenantRepository = ps.get<TenantRepository>()
        RefillBalancePresenter(prtAndroidContext, prtProfileRepository, prtTenantRepository)
    }
