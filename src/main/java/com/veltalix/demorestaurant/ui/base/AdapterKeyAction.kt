/*
 * Enumerates four fixed key actions; declaration order sets each constant's ordinal.
 */
package com.veltalix.demorestaurant.ui.base

enum class AdapterKeyAction {
    KEY_MINUS,
    KEY_PLUS,
    KEY_ADD,
    KEY_DELETE
}
