/*
 * Supplies the shop DAO from the shared AppDatabase instance.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.AppDatabase
import com.veltalix.demorestaurant.data.storage.dao.ShopDao
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ShopDaoProvider : (Scope, DefinitionParameters) -> ShopDao {

    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): ShopDao {
        // Throws if the database returns a null shopDao.
        return scope.get<AppDatabase>().shopDao!!
    }
}
