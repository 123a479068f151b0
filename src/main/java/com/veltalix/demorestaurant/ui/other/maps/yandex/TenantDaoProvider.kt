/*
 * A Function0 that, on each invoke, gets TenantDao from Koin's root scope. It reaches Koin through
 * the given ComponentCallbacks and passes along the optional qualifier and parameter supplier.
 * Nothing is cached between calls.
 */
package com.veltalix.demorestaurant.ui.other.maps.yandex

import android.content.ComponentCallbacks

import com.veltalix.demorestaurant.data.storage.dao.TenantDao

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class TenantDaoProvider(
    private val cc: ComponentCallbacks, private
    val qualifier: Qualifier?,
    private val function: Function0<ParametersHolder>?
) : Function0<TenantDao> {
    override fun invoke(): TenantDao {
        return cc.getKoin().scopeRegistry.rootScope.get(
            TenantDao::class,
            qualifier,
            function
        )
    }
}
