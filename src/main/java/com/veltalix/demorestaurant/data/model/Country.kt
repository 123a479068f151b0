/*
 * Room entity for the country table that Gson can also fill, reading countryCode from the JSON key
 * "cc"; two countries count as the same when their codes match.
 */
package com.veltalix.demorestaurant.data.model

import com.google.gson.annotations.SerializedName
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "country")
data class Country(@SerializedName("cc") var countryCode: String) {

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var countryId: Long = 0
    var mask: String? = null
    var nameEn: String? = null
    var descEn: String? = null
    var nameRu: String? = null
    var descRu: String? = null

    /**
     * Does not fall back to the other language: with isRussianLocale true, nameRu null and nameEn
     * "Spain", the result is "".
     */
    fun getName(isRussianLocale: Boolean): String {
        return (if (isRussianLocale) nameRu else nameEn) ?: ""
    }

    override fun toString(): String {
        return "Country(countryCode='$countryCode', countryId=$countryId, mask=$mask, nameEn=$nameEn, descEn=$descEn, nameRu=$nameRu, descRu=$descRu)"
    }

    /**
     * Only countryCode is compared, so rows with different id, countryId or names are equal when
     * their codes match; hashCode uses the same single field.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Country

        if (countryCode != other.countryCode) return false

        return true
    }

    override fun hashCode(): Int {
        return countryCode.hashCode()
    }


}
