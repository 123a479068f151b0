/*
 * Builds a WebPagePresenter from the ProfileRepository alone, resolved through the Koin scope
 * passed to invoke.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.other.web_page.WebPagePresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WebPagePresenterFactory :
    (Scope, DefinitionParameters) -> WebPagePresenter {

    /**
     * Since it needs no Android context, this works even if none was registered with Koin.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        WebPagePresenter(
            scope.get<ProfileRepository>()
        )

}
