/*
 * Creates the preferences helper from the context registered with Koin at startup.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.PreferencesHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PreferencesHelperProvider : (Scope, DefinitionParameters) -> PreferencesHelper {

    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): PreferencesHelper {
        // Uses androidContext rather than get<Context>, so it needs the Koin start-up context.
        return PreferencesHelper(scope.androidContext())
    }
}
