/*
 * Groups the app's Koin definitions into modules and exposes them as one list to load at startup.
 * The logging tree, location service, preferences helper and database are single instances. DAOs
 * and repositories are factories that are rebuilt on every request and pull their dependencies
 * from the container each time.
 */
package com.veltalix.demorestaurant.di

import android.content.Context
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.repository.LoginRepository
import com.veltalix.demorestaurant.data.repository.boat.BoatRepository
import com.veltalix.demorestaurant.data.storage.AppDatabase
import com.veltalix.demorestaurant.data.storage.dao.OrderDao
import com.veltalix.demorestaurant.data.storage.dao.TenantDao
import com.veltalix.demorestaurant.services.LocationService
import com.veltalix.demorestaurant.util.LogTools
import org.koin.dsl.module
import timber.log.Timber

private val appModule = module {
    // Typed as Timber.Tree so that lookups by the interface type get this instance.
    single<Timber.Tree> { LogTools.ProductionTree() }
    single { LocationService }
}

private val dataModule = module {
    single(definition = PreferencesHelperProvider)
    single(definition = AppDatabaseProvider)
    factory(definition = OrderDaoProvider)
    factory(definition = ProfileDaoProvider)
    factory(definition = ShopDaoProvider)
    // tenantDao and tripDao are nullable, so !! makes resolution throw if the database returns
    // null.
    factory { get<AppDatabase>().tenantDao!! }
    factory { get<AppDatabase>().tripDao!! }
    factory(definition = GeoRepositoryProvider)
    factory(definition = OrderRepositoryProvider)
    factory(definition = ProfileRepositoryProvider)
    factory(definition = ShopRepositoryProvider)
    factory(definition = TenantRepositoryProvider)
    factory(definition = TripRepositoryProvider)
    // Context and ClientApi are not declared in appModule or dataModule, so another loaded module
    // must supply them.
    factory { LoginRepository(get<Context>(), get<ClientApi>(), get<PreferencesHelper>()) }
    factory { BoatRepository(get<ClientApi>(), get<TenantDao>(), get<OrderDao>(), get<Context>(), get<PreferencesHelper>()) }
}

/**
 * The order here only sets the load order.
 */
val appModules = listOf(appModule, dataModule, remoteDataModule)
