package com.veltalix.demorestaurant.data.model.tenant

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id sits outside the constructor, so equality ignores it and compares the four text fields only.
 */
@Entity(tableName = "city_contacts")
data class CityContact constructor(
    @ColumnInfo(name = "contactId")
    val cityId: String,
    val name: String,
    val type: String,
    val value: String
){
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    override fun toString(): String = "CityContacts(id=$id, cityId='$cityId', name='$name', type='$type', value='$value')"
}
