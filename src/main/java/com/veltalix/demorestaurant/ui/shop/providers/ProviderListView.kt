/*
 * Declares the screen contract a presenter uses to show specializations, providers paired with
 * their addresses, a tariff and the overall screen state. Every method uses Moxy's one-execution
 * strategy, so each call reaches a view once and is not replayed later.
 */
package com.veltalix.demorestaurant.ui.shop.providers

import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Specialization
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.state.ScreenState

import kotlin.Pair

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ProviderListView : MvpView {

    @OneExecution
    fun showSpecializationList(specializationList: List<Specialization>)

    @OneExecution
    fun showProviderList(providerList: List<Pair<Provider, ProviderAddress>>)

    @OneExecution
    fun showTariff(tariff: Tariff)

    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
