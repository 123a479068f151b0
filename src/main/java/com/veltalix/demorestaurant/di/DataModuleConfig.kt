/*
 * Declares the Koin module body that wires the data layer: a shared PreferencesHelper and
 * AppDatabase, DAOs taken from that database, and repositories assembled from ClientApi, Context,
 * DAOs and preferences. Singles are built once per Koin container on first request, while
 * factories build a new object on every lookup, so each injected repository is fresh but all of
 * them share one database and one preferences helper. Context and ClientApi are not declared in
 * this block, so they have to come from another loaded module, or resolving any repository fails.
 */
package com.veltalix.demorestaurant.di

import android.content.Context
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.repository.LoginRepository
import com.veltalix.demorestaurant.data.repository.boat.BoatRepository
import com.veltalix.demorestaurant.data.repository.geo.GeoRepository
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.repository.trip.TripRepository
import com.veltalix.demorestaurant.data.storage.AppDatabase
import com.veltalix.demorestaurant.data.storage.dao.OrderDao
import com.veltalix.demorestaurant.data.storage.dao.ProfileDao
import com.veltalix.demorestaurant.data.storage.dao.ShopDao
import com.veltalix.demorestaurant.data.storage.dao.TenantDao
import com.veltalix.demorestaurant.data.storage.dao.TripDao
import org.koin.core.module.Module

val DataModuleConfig: Module.() -> Unit
    get() {
        return {
            // Single, so every repository below reads and writes through the same
            // PreferencesHelper instance.
            single {
                PreferencesHelper()
            }
            // Created lazily on first lookup, and only once per container, so all DAO factories
            // talk to one database.
            single {
                val mContext: Context = get()
                AppDatabase.getInstance(mContext)
            }
            // Each DAO factory calls its getter on the shared AppDatabase at every injection.
            factory {
                get<AppDatabase>().getOrderDao()
            }
            factory {
                get<AppDatabase>().getProfileDao()
            }
            factory {
                get<AppDatabase>().getShopDao()
            }
            factory {
                get<AppDatabase>().getTenantDao()
            }
            factory {
                get<AppDatabase>().getTripDao()
            }
            factory {
                LoginRepository(get<Context>(), get<ClientApi>(), get<PreferencesHelper>())
            }
            factory {
                BoatRepository(get<ClientApi>(), get<TenantDao>(), get<OrderDao>(), get<Context>(),
                        get<PreferencesHelper>()
                )
            }
            factory {
                GeoRepository(get<ClientApi>(), get<PreferencesHelper>())
            }
            factory {
                OrderRepository(get<ClientApi>(), get<Context>(), get<OrderDao>(),
                        get<TenantDao>(), get<PreferencesHelper>()
                )
            }
            factory {
                ProfileRepository(get<ClientApi>(), get<Context>(), get<ProfileDao>(),
                        get<PreferencesHelper>()
                )
            }
            factory {
                ShopRepository(get<ClientApi>(), get<Context>(), get<ShopDao>(), get<PreferencesHelper>())
            }
            // TenantRepository is the only repository here that needs neither Context nor
            // PreferencesHelper.
            factory {
                TenantRepository(get<ClientApi>(), get<TenantDao>())
            }
            factory {
                TripRepository(get<ClientApi>(), get<Context>(), get<TripDao>(),
                        get<PreferencesHelper>()
                )
            }
        }
    }
