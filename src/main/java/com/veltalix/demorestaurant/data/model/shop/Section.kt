/*
 * Models a group of products belonging to one provider, persisted by Room in the section table and
 * parsed from JSON with Gson. Fields marked @Transient are skipped by Gson's default settings, so
 * sort, providerId, productCount, isChecked and productList have to be set in code after parsing.
 * The secondary constructors each fill only a subset of fields and start from the empty defaults
 * of the primary one.
 */
package com.veltalix.demorestaurant.data.model.shop

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.model.base.IHasId
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "section")
class Section() : IHasId {

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    // field to change individual Section sort
    @Transient
    var sort: Int = 0

    /**
     * The JSON key id maps here and is stored in column uid, while the generated row key above
     * keeps the column name id.
     */
    @SerializedName("id")
    @ColumnInfo(name = "uid")
    var sectionId: String = ""

    //        ID ресторана, к которому относится группа товаров
    @Transient
    @ColumnInfo(name = "providerId")
    var providerId: String? = null
    @ColumnInfo(name = "sectionName")
    var name: String = ""
    var logo: String = ""
    var isFake: Boolean = false

    @Transient
    var productCount: Int = 0
    @Transient
    @ColumnInfo(name = "checked")
    var isChecked: Boolean = false

    @Transient
    var productList: List<Product> = listOf()

    constructor(isFake: Boolean) : this() {
        this.isFake = isFake
    }

    constructor(sectionId: String, providerId: String, name: String, logo: String) : this() {
        this.sectionId = sectionId
        this.providerId = providerId
        this.name = name
        this.logo = logo
    }

    constructor(sectionId: String, providerId: String, name: String, isChecked: Boolean, productList: List<Product>) : this() {
        this.sectionId = sectionId
        this.providerId = providerId
        this.name = name
        this.isChecked = isChecked
        this.productList = productList

    }


    /**
     * Compares only sectionId, providerId, name and productCount, so two sections differing just
     * in id, logo, isChecked or productList are equal and share a hash code.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Section

        if (sectionId != other.sectionId) return false
        if (providerId != other.providerId) return false
        if (name != other.name) return false
        if (productCount != other.productCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sectionId.hashCode()
        result = 31 * result + (providerId?.hashCode() ?: 0)
        result = 31 * result + name.hashCode()
        result = 31 * result + productCount
        return result
    }


    /**
     * A null providerId is appended as the text null, so sectionId 7 with no provider and an empty
     * logo yields 7null.
     */
    override fun getUniqueId(): String {
        return sectionId + providerId + logo
    }

    override fun toString(): String {
        return "Section(sectionId='$sectionId', providerId=$providerId, name='$name', " +
            "productCount=$productCount, isChecked=$isChecked, productList=$productList, sort=$sort)"
    }

}
