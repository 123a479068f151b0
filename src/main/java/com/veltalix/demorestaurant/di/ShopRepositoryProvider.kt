/*
 * Produces a ShopRepositoryImpl from the context, the API client and the shop DAO, each resolved
 * by type from the scope.
 */
package com.veltalix.demorestaurant.di

import android.content.Context
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepositoryImpl
import com.veltalix.demorestaurant.data.storage.dao.ShopDao
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ShopRepositoryProvider : (Scope, DefinitionParameters) -> ShopRepository {

    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): ShopRepository {
        // The context comes first here, unlike the trip and order providers, so reordering would
        // break compilation.
        return ShopRepositoryImpl(
            scope.get<Context>(),
            scope.get<ClientApi>(),
            scope.get<ShopDao>()
        )
    }
}
