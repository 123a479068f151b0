/*
 * Declares the Room queries for the user profile, saved payment types and the country list.
 * Profile columns are changed in small groups by UPDATE statements keyed on the profile uid, so an
 * unknown uid changes nothing and raises no error. getProfile and getProfileAsync read whichever
 * row comes first, which treats the table as holding one profile. setProfileCityData chains two of
 * the single-column setters.
 */
package com.veltalix.demorestaurant.data.storage.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.veltalix.demorestaurant.data.model.Country
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.Profile

/**
 * Being abstract lets setProfileCityData hold a body beside the queries that Room generates.
 */
@Dao
abstract class ProfileDao {

    /**
     * Takes an Int id, while the setters below take Long; returns null when no profile has this
     * id.
     */
    @Query("SELECT * FROM Profile WHERE uid=:id")
    abstract fun getProfileById(id: Int): Profile?

    @Transaction
    @Query("SELECT * FROM Profile LIMIT 1")
    abstract suspend fun getProfileAsync(): Profile?

    @Transaction
    @Query("SELECT * FROM Profile LIMIT 1")
    abstract fun getProfile(): Profile

    /**
     * Clears every payment type, cards and others alike; deletePaymentCardList removes only rows
     * of type 'card'.
     */
    @Query("DELETE FROM paymentTypes")
    abstract fun deletePaymentList()

    @Query("DELETE FROM paymentTypes WHERE paymentId =:paymentId")
    abstract fun deletePaymentCard(paymentId: String)

    @Query("DELETE FROM paymentTypes WHERE paymentType = 'card'")
    abstract fun deletePaymentCardList()

    /**
     * A null value stores NULL in the bonus column.
     */
    @Query("UPDATE profile SET bonus = :value WHERE uid=:profileId")
    abstract fun setBonusValue(profileId: Long, value: String?)

    /**
     * Runs setProfileCityId and then setProfileCurrency as two separate UPDATE statements on the
     * same row.
     */
    open fun setProfileCityData(profileId: Long, cityId: String, currency: String) {
        setProfileCityId(profileId, cityId)
        setProfileCurrency(profileId, currency)
    }

    @Query("UPDATE profile SET cityId = :cityId WHERE uid=:profileId")
    abstract fun setProfileCityId(profileId: Long, cityId: String?)

    @Query("UPDATE profile SET currency = :currency WHERE uid=:profileId")
    abstract fun setProfileCurrency(profileId: Long, currency: String?)

    @Query("UPDATE profile SET inaccuracy = :inaccuracy WHERE uid=:profileId")
    abstract fun setProfileInaccuracy(profileId: Long, inaccuracy: Long)

    /**
     * Writes the payment type, last card pan and card company together; a null argument clears
     * that column.
     */
    @Query("UPDATE profile SET paymentTypeId = :paymentType, lastCardPan =:pan, lastCardCompany = :company WHERE uid=:profileId")
    abstract fun setProfilePayment(profileId: Long, paymentType: String?, pan: String?, company: String?)

    /**
     * The country argument goes into the nationality column.
     */
    @Query("UPDATE profile SET phoneMask = :phoneMask, nationality = :country, countryCode = :countryCode WHERE uid=:profileId")
    abstract fun setProfilePhoneAndCountryData(profileId: Long, phoneMask: String?, country: String?, countryCode: String?)

    @Query("UPDATE profile SET phone = :phone WHERE uid=:profileId")
    abstract fun setProfilePhone(profileId: Long, phone: String?)

    @Query("UPDATE profile SET phoneMask = :phoneMask WHERE uid=:profileId")
    abstract fun setProfilePhoneMask(profileId: Long, phoneMask: String?)

    @Query("UPDATE profile SET theme = :theme WHERE uid=:profileId")
    abstract fun setProfileTheme(profileId: Long, theme: Int)

    /**
     * Declared without suspend, so it runs on the calling thread like updateProfile; both return
     * the number of rows changed, 0 when the key is absent.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateProfileAsync(profile: Profile): Int

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateProfile(profile: Profile): Int

    /**
     * Returns how many rows were deleted, 0 if the profile was not stored.
     */
    @Delete
    abstract fun deleteProfile(profile: Profile): Int

    /**
     * A profile with the same key is replaced by this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertProfile(profile: Profile): Long

    /**
     * Room returns an empty list when no payment types are stored.
     */
    @Transaction
    @Query("SELECT * FROM paymentTypes")
    abstract fun getPaymentList(): List<PaymentType>

    /**
     * Returns null when no payment has this id; getPaymentByType returns the first match when
     * several payments share a type.
     */
    @Transaction
    @Query("SELECT * FROM paymentTypes WHERE paymentId=:paymentId")
    abstract fun getPayment(paymentId: String): PaymentType?

    @Transaction
    @Query("SELECT * FROM paymentTypes WHERE paymentType=:paymentType")
    abstract fun getPaymentByType(paymentType: String): PaymentType?

    @Query("SELECT (SELECT COUNT(*) FROM country) > 0")
    abstract fun hasCountry(): Boolean

    /**
     * Returns an empty list for an empty table; hasCountry above answers the same question with a
     * single count.
     */
    @Query("SELECT * FROM country")
    abstract fun getCountryList(): List<Country>?

    @Query("SELECT * FROM country Where countryCode=:code ")
    abstract fun getCountryByCode(code: String): Country?

    @Query("SELECT * FROM country Where countryCode=:code ")
    abstract fun getCountryListByCode(code: String): List<Country>?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertCountry(country: Country): Long

    /**
     * Returns the new row id, or -1 when the key already exists and the stored payment was left as
     * it was.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertPayment(payment: PaymentType): Long

    /**
     * Changes the stored payment with the same primary key; nothing happens when none matches.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updatePayment(payment: PaymentType)
}
