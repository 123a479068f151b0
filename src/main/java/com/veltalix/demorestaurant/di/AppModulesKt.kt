package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.services.LocationService
import com.veltalix.demorestaurant.util.LogTools
import org.koin.dsl.module
import timber.log.Timber

/**
 * Registered as a single Timber.Tree, so every lookup of that type gets this same ProductionTree
 * instance.
 */
private val appModule = module {
    single<Timber.Tree> { LogTools.ProductionTree() }
    single { LocationService }
}

/**
 * Singles here are created once per Koin container; factories build a new object on every lookup.
 */
private val dataModule = module {
    single(definition = PreferencesHelperProvider)
    single(definition = AppDatabaseProvider)
    factory(definition = OrderDaoProvider)
    factory(definition = ProfileDaoProvider)
    factory(definition = ShopDaoProvider)
    factory(definition = GeoRepositoryProvider)
    factory(definition = OrderRepositoryProvider)
    factory(definition = ProfileRepositoryProvider)
    factory(definition = ShopRepositoryProvider)
    factory(definition = TenantRepositoryProvider)
    factory(definition = TripRepositoryProvider)
}

/**
 * Holds no definitions, so listing it adds nothing to the graph.
 */
val remoteDataModule = module { }

val appModules = listOf(appModule, dataModule, remoteDataModule)
