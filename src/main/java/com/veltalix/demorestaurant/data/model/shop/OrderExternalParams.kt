/*
 * Extra order parameters, now an optional table number, which can be created directly or through a
 * Builder.
 */
package com.veltalix.demorestaurant.data.model.shop

data class OrderExternalParams(
    var tableNumber: String? = null
) {
    private constructor(builder: Builder) : this(builder.tableNumber)

    /**
     * Calling build without tableNumber leaves the table number null.
     */
    class Builder {
        var tableNumber: String? = null
            private set

        fun tableNumber(tableNumber: String) = apply { this.tableNumber = tableNumber }
        fun build() = OrderExternalParams(this)
    }
}
