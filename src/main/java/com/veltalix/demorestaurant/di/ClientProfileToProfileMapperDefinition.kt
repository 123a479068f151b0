/*
 * Supplies a Koin definition lambda that creates a new ClientProfileToProfileMapper on each
 * invocation and uses no definition parameters.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.ClientProfileToProfileMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val ClientProfileToProfileMapperDefinition: Scope.(DefinitionParameters) -> ClientProfileToProfileMapper
    get() {
        return { ClientProfileToProfileMapper() }
    }
