/*
 * Two ways a worker tip can be given: as money or as a percent.
 */
package com.veltalix.demorestaurant.data.model.order

enum class WorkerTipsType {
    MONEY, PERCENT
}
