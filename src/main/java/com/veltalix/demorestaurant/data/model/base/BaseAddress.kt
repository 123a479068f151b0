/*
 * Adds free-text address fields to Point and reports a point as fake only when useType is exactly
 * "FAKE" or "SELECT_ON_THE_MAP", matched case-sensitively.
 */
package com.veltalix.demorestaurant.data.model.base

open class BaseAddress : Point() {

    var isChecked: Boolean = false

    var label: String = ""

    var city: String = ""

    var street: String = ""

    var house: String = ""

    var housing: String = ""

    var porch: String = ""

    var comment: String = ""

    var useType: String = ""

    override fun isFakePoint(): Boolean {
        return useType == "FAKE" || useType == "SELECT_ON_THE_MAP"
    }

}
