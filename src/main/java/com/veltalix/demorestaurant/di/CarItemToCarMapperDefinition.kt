/*
 * Supplies a Koin definition lambda that builds a new CarItemToCarMapper each time it runs,
 * without reading any parameters.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.CarItemToCarMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val CarItemToCarMapperDefinition: Scope.(DefinitionParameters) -> CarItemToCarMapper
    get() {
        return { CarItemToCarMapper() }
    }
