/*
 * Room entity for the stored client profile. Room builds it with the no-argument constructor and
 * sets each column on its mutable fields, which start empty, zero or false; the second constructor
 * fills only the identity fields.
 */
package com.veltalix.demorestaurant.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The client's stored profile: identity, contacts, company, balances, the chosen payment, the
 * tenant credentials and the app settings (map, theme, language). Column names are the ones
 * ProfileDao's queries name.
 */
@Entity(tableName = "profile")
class Profile() {
    /**
     * Zero on a new object lets Room pick the key on insert; the column is named uid, so SQL has
     * to say uid, not id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var id: Long = 0

    var clientId: String = ""
    var name: String = ""
    var surname: String = ""
    var patronymic: String = ""
    var birth: String = ""
    var photo: String = ""
    var email: String = ""
    var passport: String = ""
    var phone: String = ""
    var phoneMask: String = ""

    var corpId: String = ""
    var corpInn: String = ""
    var corpName: String = ""
    var corpAddress: String = ""

    /**
     * Stored in the nationality column; as with currency, bonus, theme and the payment columns
     * below, SQL must use the column name, not the property name.
     */
    @ColumnInfo(name = "nationality")
    var country: String = ""
    var countryCode: String = ""
    var cityId: String = ""

    var balanceValue: String = ""
    var creditLimit: String = ""
    @ColumnInfo(name = "currency")
    var balanceCurrency: String = ""
    @ColumnInfo(name = "bonus")
    var bonusValue: String = ""

    /**
     * These three properties live in the paymentTypeId, lastCardPan and lastCardCompany columns.
     */
    @ColumnInfo(name = "paymentTypeId")
    var paymentType: String = ""
    @ColumnInfo(name = "lastCardPan")
    var pan: String = ""
    @ColumnInfo(name = "lastCardCompany")
    var company: String = ""
    var clientType: String = ""

    var authorized: Boolean = false
    var colorID: Int = 0
    @ColumnInfo(name = "theme")
    var themeId: Int = 0
    var map: Int = 0
    var calendar: Int = 0
    var paymentBonus: Int = 0
    var bonusId: Int = 0
    var bonusUdsState: Int = 0

    /**
     * Local time minus server time, in milliseconds.
     */
    var inaccuracy: Long = 0

    var tenantId: String = ""
    var apiKey: String = ""
    var appId: String = ""
    var language: String = ""

    /**
     * Sets the seven identity fields only; every other field keeps its default, and id stays 0 so
     * an insert gets a fresh key.
     */
    constructor(
        clientId: String,
        name: String,
        surname: String,
        patronymic: String,
        birth: String,
        photo: String,
        email: String
    ) : this() {
        this.clientId = clientId
        this.name = name
        this.surname = surname
        this.patronymic = patronymic
        this.birth = birth
        this.photo = photo
        this.email = email
    }
}
