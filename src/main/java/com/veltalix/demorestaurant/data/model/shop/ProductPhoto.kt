/*
 * Stores one image URL per row in the `image` table, linked to a product and a section by their
 * string ids. The generated key is kept in column `uid`.
 */
package com.veltalix.demorestaurant.data.model.shop

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "image")
class ProductPhoto() {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var id: Long = 0
    var productId: String? = null  // Идентификатор продукта.
    var sectionId: String? = null
    var url: String = ""
    /**
     * Transient fields are skipped by Room, so `sort` is never stored and reads back as 0.
     */
    @Transient
    var sort: Int = 0


    constructor(productId: String, sectionId: String, url: String) : this() {
        this.productId = productId
        this.sectionId = sectionId
        this.url = url
    }

    override fun toString(): String {
        return "ProductPhoto(id=$id, productId=$productId, sectionId=$sectionId, url='$url')"
    }


}
