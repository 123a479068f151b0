/*
 * Every instance reports the same id, "unique", so all filters share one identity.
 */
package com.veltalix.demorestaurant.data.model.boat

import com.veltalix.demorestaurant.data.model.base.IHasId

class BoatFilter : IHasId {
    override fun getUniqueId(): String {
        return "unique"
    }
}
