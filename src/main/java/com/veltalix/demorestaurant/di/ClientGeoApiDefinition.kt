/*
 * Supplies the Koin definition for ClientGeoApi, built by ServiceFactory from the test-tenant flag
 * and the Context held by the resolving scope.
 */
package com.veltalix.demorestaurant.di

import android.content.Context
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.data.network.ServiceFactory
import com.veltalix.demorestaurant.data.network.interfaces.ClientGeoApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ClientGeoApiDefinition : Function2<Scope, DefinitionParameters, ClientGeoApi> {
    /**
     * AppParams.isTestTenant is read at each call, and scope.get throws if no Context is
     * registered.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ClientGeoApi =
        ServiceFactory.makeGeoService(AppParams.isTestTenant, scope.get<Context>())
}
