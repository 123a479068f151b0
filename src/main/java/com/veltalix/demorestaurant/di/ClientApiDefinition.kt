/*
 * Supplies a Koin definition that resolves an Android Context from the scope and hands it, with
 * the AppParams test-tenant flag, to ServiceFactory to build ClientApi.
 */
package com.veltalix.demorestaurant.di

import android.content.Context
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.data.network.ServiceFactory
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val ClientApiDefinition: Scope.(DefinitionParameters) -> ClientApi
    get() {
        return {
            val mContext: Context = get()
            ServiceFactory.makeService(AppParams.isTestTenant, mContext)
        }
    }
