/*
 * Builds the trip repository from the API client, the context and the trip DAO, each resolved by
 * type from the scope.
 */
package com.veltalix.demorestaurant.di

import android.content.Context
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.repository.trip.TripRepository
import com.veltalix.demorestaurant.data.repository.trip.TripRepositoryImpl
import com.veltalix.demorestaurant.data.storage.dao.TripDao
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TripRepositoryProvider : (Scope, DefinitionParameters) -> TripRepository {

    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): TripRepository {
        // The TripDao comes from the factory in dataModule, which throws if the database's tripDao
        // is null.
        return TripRepositoryImpl(
            scope.get<ClientApi>(),
            scope.get<Context>(),
            scope.get<TripDao>()
        )
    }
}
