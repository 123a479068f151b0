/*
 * Koin factory lambda for ProfileEditPresenter. It resolves the Android context, then the order
 * and profile repositories, and passes them in that order.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.dialog.profile_edit.ProfileEditPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

/**
 * The definition parameters are discarded, so every instance built here gets only scope-provided
 * dependencies.
 */
val profileEditPresenterDefinition: (Scope, DefinitionParameters) -> ProfileEditPresenter =
    {
        ps, _ ->
        val prtAndroidContext = ps.androidContext()
        val prtOrderRepository = ps.get<OrderRepository>()
        val prtProfileRepository = ps.get<ProfileRepository>()
        ProfileEditPresenter(prtAndroidContext, prtOrderRepository, prtProfileRepository)
    }
