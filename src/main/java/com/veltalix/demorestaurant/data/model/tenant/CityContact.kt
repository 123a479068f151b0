/*
 * Room row in city_contacts keyed on all four constructor values, so only an exact duplicate
 * conflicts. cityId is stored in the column contactId.
 */
package com.veltalix.demorestaurant.data.model.tenant

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore

@Entity(tableName = "city_contacts", primaryKeys = ["contactId", "name", "type", "value"])
data class CityContact constructor(
    @ColumnInfo(name = "contactId")
    val cityId: String,
    val name: String,
    val type: String,
    val value: String
){
    /**
     * It is not stored and is left out of equals.
     */
    @Ignore
    var id: Long = 0

    override fun toString(): String = "CityContacts(id=$id, cityId='$cityId', name='$name', type='$type', value='$value')"
}
