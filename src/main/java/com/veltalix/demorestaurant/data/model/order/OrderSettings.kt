/*
 * Holds per-order options; the order chat is off unless set.
 */
package com.veltalix.demorestaurant.data.model.order

data class OrderSettings(var showOrderChat:Boolean = false)
