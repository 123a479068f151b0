/*
 * Hands out the order DAO taken from the shared database singleton.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.AppDatabase
import com.veltalix.demorestaurant.data.storage.dao.OrderDao
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OrderDaoProvider : (Scope, DefinitionParameters) -> OrderDao {

    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): OrderDao {
        // Throws a NullPointerException if the database's orderDao is null.
        return scope.get<AppDatabase>().orderDao!!
    }
}
