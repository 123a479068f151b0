/*
 * Koin definition that builds an OrderChatListMapper around the Android Context registered with
 * Koin.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.order.OrderChatListMapper
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OrderChatListMapperDefinition :
    Function2<Scope, DefinitionParameters, OrderChatListMapper> {
    /**
     * scope.androidContext() throws unless the Koin setup registered a Context, so this mapper
     * resolves only after that registration.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OrderChatListMapper {
        return OrderChatListMapper(
                context = scope.androidContext()
        )
    }
}
