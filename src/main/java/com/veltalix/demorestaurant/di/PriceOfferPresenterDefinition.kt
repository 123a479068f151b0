/*
 * Koin factory lambda that resolves an OrderRepository and a ProfileRepository from the scope and
 * hands them to PriceOfferPresenter. It asks for no Android context and ignores the definition
 * parameters.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.dialog.price_offer.PriceOfferPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val priceOfferPresenterDefinition: (Scope, DefinitionParameters) -> PriceOfferPresenter =
    {
        ps, _ ->
        val prtOrderRepository = ps.get<OrderRepository>()
        val prtProfileRepository = ps.get<ProfileRepository>()
        PriceOfferPresenter(prtOrderRepository, prtProfileRepository)
    }
