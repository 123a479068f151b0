/*
 * A Function0 that, on each invoke, gets ProfileDao from Koin's root scope. It reaches Koin
 * through the given ComponentCallbacks and passes along the optional qualifier and parameter
 * supplier. Nothing is cached between calls.
 */
package com.veltalix.demorestaurant.ui.other.maps.yandex

import android.content.ComponentCallbacks

import com.veltalix.demorestaurant.data.storage.dao.ProfileDao

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ProfileDaoProvider(
    private val cc: ComponentCallbacks, private
    val qualifier: Qualifier?,
    private val function: Function0<ParametersHolder>?
) : Function0<ProfileDao> {
    override fun invoke(): ProfileDao {
        return cc.getKoin().scopeRegistry.rootScope.get(
            ProfileDao::class,
            qualifier,
            function
        )
    }
}
