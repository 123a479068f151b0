/*
 * Describes a product additive that is stored as a row in the additives table and also parsed by
 * Gson. Its generated row key is kept apart from the server's additive id, and the transient
 * section, product, type and sort fields tie it to a product.
 */
package com.veltalix.demorestaurant.data.model.shop

import com.google.gson.annotations.SerializedName
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "additives")
class Additive() {
    /**
     * Zero lets Room generate the key on insert, and equals ignores this key.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Read from the JSON field id but stored in the column uid, apart from the row key.
     */
    @SerializedName("id")
    @ColumnInfo(name = "uid")
    var additiveId: String = ""
    var name: String = ""
    var cost: String = ""

    constructor(additiveId:String, name:String, cost: String) : this() {
        this.additiveId = additiveId
        this.name = name
        this.cost = cost
    }

    /**
     * Gson skips transient fields, so these stay at their defaults after parsing unless they are
     * assigned later.
     */
    @Transient
    @ColumnInfo(name = "sectionId")
    var sectionId:String? = null

    @Transient
    @ColumnInfo(name = "productId")
    var productId:String? = null

    @Transient
    @ColumnInfo(name = "typeId")
    var typeId: String? = null

    @Transient
    var sort: Int = 0


    /**
     * Compares server id, name, cost, product and sort, but not the row key, section or type, so
     * the same additive saved twice still compares equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Additive

        if (additiveId != other.additiveId) return false
        if (name != other.name) return false
        if (cost != other.cost) return false
        if (productId != other.productId) return false
        if (sort != other.sort) return false

        return true
    }

    /**
     * Mixes only fields that equals also compares, so equal additives get equal hashes.
     */
    override fun hashCode(): Int {
        var result = additiveId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + cost.hashCode()
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + sort
        return result
    }


    override fun toString(): String {
        return "Additive(id=$id, additiveId='$additiveId', name='$name', cost='$cost', sectionId=$sectionId, productId=$productId, typeId=$typeId, sort=$sort)"
    }


}
