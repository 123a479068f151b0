/*
 * Supplies Koin with a factory that constructs a SegmentItemToSegmentMapper, which takes no
 * constructor dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.trip.SegmentItemToSegmentMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SegmentItemToSegmentMapperDefinition : Function2<Scope, DefinitionParameters, SegmentItemToSegmentMapper> {
    /**
     * Each call ignores its arguments and yields a new mapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = SegmentItemToSegmentMapper()
}
