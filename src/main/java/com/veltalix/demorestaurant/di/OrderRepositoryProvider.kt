/*
 * Assembles an OrderRepositoryImpl from the API client, two DAOs, the context and the preferences
 * helper. Each dependency is resolved by type from the scope. As a factory it yields a new
 * repository per request, backed by the same database.
 */
package com.veltalix.demorestaurant.di

import android.content.Context
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.order.OrderRepositoryImpl
import com.veltalix.demorestaurant.data.storage.dao.OrderDao
import com.veltalix.demorestaurant.data.storage.dao.TenantDao
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OrderRepositoryProvider : (Scope, DefinitionParameters) -> OrderRepository {

    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): OrderRepository {
        // The API client comes first and the context fourth, so this order must match the
        // constructor and not the other providers.
        return OrderRepositoryImpl(
            scope.get<ClientApi>(),
            scope.get<TenantDao>(),
            scope.get<OrderDao>(),
            scope.get<Context>(),
            scope.get<PreferencesHelper>()
        )
    }
}
