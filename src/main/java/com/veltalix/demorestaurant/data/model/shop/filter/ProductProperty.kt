package com.veltalix.demorestaurant.data.model.shop.filter

import com.veltalix.demorestaurant.data.model.base.IHasId
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "productProperty")
class ProductProperty() : IHasId {

    /**
     * Zero marks the id as unset, so Room assigns a new one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Unset after the no-arg constructor; reading it, even via toString, throws until Room or the
     * secondary constructor assigns it.
     */
    @ColumnInfo(name = "uid")
    lateinit var propertyId: String

    lateinit var typeId: String

    lateinit var productId: String

    var name: String = ""

    /**
     * Built from typeId alone, e.g. typeId "5" gives "PRODUCT_PROPERTY_5" for every row of that
     * type.
     */
    override fun getUniqueId(): String =
        "PRODUCT_PROPERTY_$typeId"

    constructor(typeId: String, propertyId: String, productId: String, name: String) : this() {
        this.typeId = typeId
        this.propertyId = propertyId
        this.productId = productId
        this.name = name
    }

    override fun toString(): String {
        return "ProductProperty(propertyId='$propertyId', typeId='$typeId', productId='$productId', name='$name')"
    }
}
