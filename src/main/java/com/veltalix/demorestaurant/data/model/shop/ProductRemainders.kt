package com.veltalix.demorestaurant.data.model.shop

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "productRemainders")
class ProductRemainders() {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var id: Long = 0
    lateinit var productId: String // Идентификатор продукта.
    lateinit var typeId: String

    @ColumnInfo(name = "providerAddressId")
    lateinit var addressId: String // Идентификатор адреса.
    var count: Int = 0 // Остаток продуктов.

    /**
     * A null typeId is stored as an empty string, so the lateinit field is always set before
     * toString reads typeId.
     */
    constructor(productId: String, addressId: String, typeId: String?, count: Int) : this() {
        this.productId = productId
        this.addressId = addressId
        this.count = count
        this.typeId = ""

        typeId?.let {
            this.typeId = typeId
        }
    }

    override fun toString(): String {
        return "ProductRemainders(productId='$productId', typeId='$typeId', addressId='$addressId', count=$count)"
    }


}
