package com.veltalix.demorestaurant.data.model.tenant.config

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One block of the configured first screen: its type and view, in the order given by sort.
 * configId is the id of the ScreenConfig it belongs to.
 */
@Entity(tableName = "block")
class ScreenBlock(
    var configId: Long,
    var type: String?,
    var view: String?,
    var sort: Int
) {
    /**
     * Room assigns this on insert while it is 0; the link to the ScreenConfig is configId, not
     * this id.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
