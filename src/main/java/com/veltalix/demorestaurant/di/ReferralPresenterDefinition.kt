/*
 * Builds a ReferralPresenter for Koin from the Android context, the profile and tenant
 * repositories and the mapper that turns referral items into referrals.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.tenant.ReferralItemToReferralMapper
import com.veltalix.demorestaurant.ui.other.referral.ReferralPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * All four dependencies come from the scope and are passed by position. The definition parameters
 * are unused, so nothing can be injected per call, and any missing definition throws when the
 * presenter is resolved.
 */
val referralPresenterDefinition: (Scope, DefinitionParameters) -> ReferralPresenter =
    {
        ps, _ ->
        val prtAndroidContext = ps.androidContext()
        val prtProfileRepository = ps.get<ProfileRepository>()
        val prtTenantRepository = ps.get<TenantRepository>()
        val prtReferralItemToReferralMapper = ps.get<ReferralItemToReferralMapper>()
        ReferralPresenter(prtAndroidContext, prtProfileRepository, prtTenantRepository, prtReferralItemToReferralMapper)
    }
