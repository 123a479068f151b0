/*
 * Supplies a Koin definition lambda that constructs a new CartResponseItemToCartItemMapper on
 * every invocation, ignoring both the scope and the passed DefinitionParameters.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.shop.CartResponseItemToCartItemMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val CartResponseItemToCartItemMapperDefinition: Scope.(DefinitionParameters) -> CartResponseItemToCartItemMapper
    get() {
        return { CartResponseItemToCartItemMapper() }
    }
