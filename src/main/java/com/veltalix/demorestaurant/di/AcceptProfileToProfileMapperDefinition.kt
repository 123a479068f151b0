/*
 * Gives Koin a factory function that builds an AcceptProfileToProfileMapper without pulling any
 * dependency from the scope.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.AcceptProfileToProfileMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AcceptProfileToProfileMapperDefinition : Function2<Scope, DefinitionParameters, AcceptProfileToProfileMapper> {
    /**
     * Scope and parameters are ignored, and each call constructs a new mapper.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = AcceptProfileToProfileMapper()
}
