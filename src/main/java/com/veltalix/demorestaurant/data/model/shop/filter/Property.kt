/*
 * Room row in the "property" table: one named value of a property type, with selection state kept
 * in isSelected and stored with the row.
 */
package com.veltalix.demorestaurant.data.model.shop.filter

import com.veltalix.demorestaurant.data.model.base.IHasId
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "property")
class Property() : IHasId {

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Lateinit, so toString on an instance from the no-arg constructor throws until Room assigns
     * it.
     */
    @ColumnInfo(name = "uid")
    lateinit var propertyId: String

    var typeId: String = ""

    var name: String = ""

    /**
     * Shown as "checked" in toString.
     */
    var isSelected: Boolean = false

    /**
     * Depends only on typeId, so all values of one type share the same id.
     */
    override fun getUniqueId(): String =
        "PROPERTY_$typeId"

    constructor(typeId: String, propertyId: String, name: String) : this() {
        this.typeId = typeId
        this.propertyId = propertyId
        this.name = name
    }


    override fun toString(): String {
        return "Property(typeId='$typeId', propertyId='$propertyId', name='$name', checked='$isSelected')"
    }
}
