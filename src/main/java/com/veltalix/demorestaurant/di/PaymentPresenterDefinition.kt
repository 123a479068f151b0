/*
 * Builds a PaymentPresenter for Koin. It resolves the Android context, the profile and tenant
 * repositories, PreferencesHelper and two tariff mappers from the scope and passes them to the
 * constructor in order.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffOptionToOptionMapper
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffResponseToTariffMapper
import com.veltalix.demorestaurant.ui.payment.PaymentPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The constructor takes these arguments by position. If its signature changes, the local values
 * must be reordered to match. Distinct types keep a swap from compiling, and the unused parameters
 * slot means no runtime values reach the presenter.
 */
val paymentPresenterDefinition: (Scope, DefinitionParameters) -> PaymentPresenter =
    {
        ps, _ ->
        val prtAndroidContext = ps.androidContext()
        val prtProfileRepository = ps.get<ProfileRepository>()
        val prtTenantRepository = ps.get<TenantRepository>()
        val prtPreferencesHelper = ps.get<PreferencesHelper>()
        val prtTariffResponseToTariffMapper = ps.get<TariffResponseToTariffMapper>()
        val prtTariffOptionToOptionMapper = ps.get<TariffOptionToOptionMapper>()
        PaymentPresenter(prtAndroidContext, prtProfileRepository, prtTenantRepository, prtPreferencesHelper, prtTariffResponseToTariffMapper, prtTariffOptionToOptionMapper)
    }
