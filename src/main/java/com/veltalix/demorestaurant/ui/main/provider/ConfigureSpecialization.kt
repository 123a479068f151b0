/*
 * Forwards to the view state's configSpecialization call without passing any presenter state.
 */
package com.veltalix.demorestaurant.ui.main.provider

fun MainProviderPresenter.configureSpecialization() = with(viewState) {
    configSpecialization()
}
