/*
 * Creates TenantRepositoryImpl from the context, API client and tenant DAO, plus two mappers. One
 * mapper converts tariff responses and the other converts news items. Each dependency is looked up
 * by type in the calling scope. As a factory it yields a new repository per request.
 */
package com.veltalix.demorestaurant.di

import android.content.Context
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepositoryImpl
import com.veltalix.demorestaurant.data.storage.dao.TenantDao
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffResponseToTariffMapper
import com.veltalix.demorestaurant.data.storage.mappers.tenant.NewsItemToNewsMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TenantRepositoryProvider : (Scope, DefinitionParameters) -> TenantRepository {

    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): TenantRepository {
        // Neither mapper is declared in dataModule, so another loaded module must provide both of
        // them.
        return TenantRepositoryImpl(
            scope.get<Context>(),
            scope.get<ClientApi>(),
            scope.get<TenantDao>(),
            scope.get<TariffResponseToTariffMapper>(),
            scope.get<NewsItemToNewsMapper>()
        )
    }
}
