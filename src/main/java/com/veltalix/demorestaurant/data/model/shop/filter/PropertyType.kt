/*
 * Room row in the "propertyType" table naming one type and holding its Property values in
 * propertyList; getUniqueId prefixes typeId with "PROPERTY_TYPE_".
 */
package com.veltalix.demorestaurant.data.model.shop.filter

import com.veltalix.demorestaurant.data.model.base.IHasId
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "propertyType")
class PropertyType() : IHasId {

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    @ColumnInfo(name = "uid")
    lateinit var typeId: String

    var name: String = ""

    /**
     * Starts empty; toString reports only its size.
     */
    var propertyList = emptyList<Property>()

    override fun getUniqueId(): String =
        "PROPERTY_TYPE_$typeId"

    /**
     * Labels typeId as "propertyId" in the output.
     */
    override fun toString(): String {
        return "PropertyType(propertyId='$typeId', name='$name', typeList size: ${propertyList.size})"
    }
}
