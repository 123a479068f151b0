/*
 * Room entity for the referral table. Room uses the id-only constructor and setters, and code sets
 * the remaining fields through the seven-argument constructor.
 */
package com.veltalix.demorestaurant.data.model.tenant

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "referral")
data class Referral constructor(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
) {
    /**
     * Body properties are left out of the data class's equals, hashCode and copy, so referrals are
     * compared by id only.
     */
    var cityId = ""
    var referralId = ""
    var content = ""
    var title = ""
    var text = ""
    var code = ""
    var isActive = false

    constructor(
        cityId: String,
        referralId: String,
        content: String,
        title: String,
        text: String,
        code: String,
        isActive: Boolean
    ) : this() {
        this.cityId = cityId
        this.referralId = referralId
        this.content = content
        this.title = title
        this.text = text
        this.code = code
        this.isActive = isActive
    }

    override fun toString(): String {
        return "Referral(id=$id, cityId='$cityId', referralId='$referralId', content='$content', title='$title', text='$text', code='$code', isActive=$isActive)"
    }
}
