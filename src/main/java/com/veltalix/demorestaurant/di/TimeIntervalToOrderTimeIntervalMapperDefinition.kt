/*
 * Gives Koin a Function2 that constructs a TimeIntervalToOrderTimeIntervalMapper for the order
 * mappers, with nothing drawn from the scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.order.TimeIntervalToOrderTimeIntervalMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TimeIntervalToOrderTimeIntervalMapperDefinition : Function2<Scope, DefinitionParameters, TimeIntervalToOrderTimeIntervalMapper> {
    /**
     * Scope and parameters are ignored, and every invocation builds a new mapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = TimeIntervalToOrderTimeIntervalMapper()
}
