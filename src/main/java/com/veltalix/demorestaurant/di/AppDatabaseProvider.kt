/*
 * Gives Koin the database by passing the scope's Android context to AppDatabase.getInstance and
 * ignoring the definition parameters.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.AppDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AppDatabaseProvider : (Scope, DefinitionParameters) -> AppDatabase {

    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): AppDatabase {
        // Resolution fails unless the Koin container was started with an Android context.
        return AppDatabase.getInstance(scope.androidContext())
    }
}
