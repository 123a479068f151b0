/*
 * Provides Gson to Koin by delegating to ServiceFactory.makeGson, so the Gson setup is kept in
 * that factory.
 */
package com.veltalix.demorestaurant.di

import com.google.gson.Gson
import com.veltalix.demorestaurant.data.network.ServiceFactory
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GsonDefinition : Function2<Scope, DefinitionParameters, Gson> {
    /**
     * Scope and parameters are unused, and each call invokes makeGson again.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ServiceFactory.makeGson()
}
