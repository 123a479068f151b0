/*
 * Enumerates the four edges: top, bottom, start and end.
 */
package com.veltalix.demorestaurant.util.ui

enum class Constraints {
    TOP,
    BOTTOM,
    START,
    END
}
