/*
 * Room entity for the tariff_groups table. Room fills it through the empty constructor and
 * setters, while code uses either secondary constructor, and childGroup is only ever set
 * afterwards.
 */
package com.veltalix.demorestaurant.data.model.tariff

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tariff_groups")
class TariffGroup() {

    constructor(groupId: String, name: String) : this() {
        this.groupId = groupId
        this.name = name
    }

    constructor(groupId: String, name: String, logo: String, description: String, parentId: String) : this() {
        this.groupId = groupId
        this.name = name
        this.logo = logo
        this.description = description
        this.parentId = parentId
    }

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * It has no default, so it must be assigned before any read, including toString, or Kotlin
     * throws.
     */
    lateinit var groupId: String

    var name: String = ""

    var logo: String = ""

    var description: String = ""

    var parentId: String = ""

    var childGroup: String = ""

    override fun toString(): String {
        return "TariffGroup(id=$id, groupId='$groupId', name='$name', logo='$logo', description='$description', parentId='$parentId', childGroup='$childGroup')"
    }

    companion object {
        /**
         * Built with the two-argument constructor, so logo, description, parentId and childGroup
         * keep their defaults.
         */
        fun defaultInstance() = TariffGroup("0", "      ")
    }
}
