/*
 * Returns the profile DAO read from the database singleton the container holds.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.AppDatabase
import com.veltalix.demorestaurant.data.storage.dao.ProfileDao
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProfileDaoProvider : (Scope, DefinitionParameters) -> ProfileDao {

    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): ProfileDao {
        // A null profileDao makes this throw instead of injecting null.
        return scope.get<AppDatabase>().profileDao!!
    }
}
