/*
 * Room entity for the passengers table that stores a passenger's names and phone, tied to an order
 * through orderId.
 */
package com.veltalix.demorestaurant.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "passengers")
class Passenger(var name: String = "", var phone: String = "") {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var id: Long = 0
    var lastName: String = ""
    var secondName: String = ""
    /**
     * Stored in column orderUUID, so queries by order must use that column name.
     */
    @ColumnInfo(name = "orderUUID")
    var orderId: String = ""

    override fun toString(): String {
        return "Passenger(name='$name', phone='$phone', lastName='$lastName', secondName='$secondName', orderId='$orderId')"
    }


}
