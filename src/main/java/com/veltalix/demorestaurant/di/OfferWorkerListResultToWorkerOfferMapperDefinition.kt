/*
 * Koin definition that creates an OfferWorkerListResultToWorkerOfferMapper, which needs no
 * dependencies.
 */
package com.veltalix.demorestaurant.di

import com.veltalix.demorestaurant.data.storage.mappers.order.OfferWorkerListResultToWorkerOfferMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OfferWorkerListResultToWorkerOfferMapperDefinition :
    Function2<Scope, DefinitionParameters, OfferWorkerListResultToWorkerOfferMapper> {
    /**
     * Neither the scope nor the definition parameters are read, and every call constructs a new
     * mapper instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OfferWorkerListResultToWorkerOfferMapper =
        OfferWorkerListResultToWorkerOfferMapper()
}
