/*
 * Represents a provider specialization stored in the specialization table and read from JSON with
 * Gson; sort and isChecked are @Transient, so Gson neither reads nor writes them.
 */
package com.veltalix.demorestaurant.data.model.shop

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.model.base.IHasId
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "specialization")
class Specialization : IHasId {

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    // field to change individual Specialization sort
    @Transient
    var sort: Int = 0

    /**
     * The JSON key id is stored in a column named sectionName.
     */
    @SerializedName("id")
    @ColumnInfo(name = "sectionName")
    var specializationId: String = ""
    var isFake: Boolean = false

    var logo: String = ""
    var name: String = ""

    @Transient
    var isChecked: Boolean = false

    constructor(isFake: Boolean) : this() {
        this.isFake = isFake
    }

    constructor(specializationId: String, logo: String, name: String, isChecked: Boolean) : this() {
        this.specializationId = specializationId
        this.logo = logo
        this.name = name
        this.isChecked = isChecked
    }

    constructor()

    /**
     * Only specializationId identifies the item, so two entries with the same specializationId but
     * different names share one unique id.
     */
    override fun getUniqueId(): String {
        return specializationId
    }


    override fun toString(): String {
        return "Specialization(id=$id, specializationId=$specializationId, logo='$logo', name='$name', isChecked=$isChecked)"
    }


}
