/*
 * Room data-access object for cached tenant data: tariffs with their bonus data, groups and
 * options, referrals, cities with contacts, news, banners, car models and screen and app
 * configuration. Room generates the abstract queries, and the few open methods build on them,
 * either as insert-then-update upserts or as one transaction that empties and refills the city
 * tables. The conflict policy differs per insert (REPLACE, ABORT, IGNORE), which decides whether
 * an insert overwrites, throws or returns -1, and the upserts depend on that choice. A few methods
 * are suspend functions, while most block the calling thread.
 */
package com.veltalix.demorestaurant.data.storage.dao

import android.database.sqlite.SQLiteConstraintException
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.veltalix.demorestaurant.data.model.CarModel
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.data.model.tariff.BonusData
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.model.tariff.TariffGroup
import com.veltalix.demorestaurant.data.model.tariff.TariffOption
import com.veltalix.demorestaurant.data.model.tenant.AppConfig
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.data.model.tenant.Referral
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenBlock
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenCity
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenConfig

@Dao
abstract class TenantDao {

    /**
     * insertNews uses IGNORE, so a duplicate key returns -1 instead of throwing; only then does
     * updateNews rewrite the existing row. A new row is inserted once and the update is skipped.
     */
    open fun upsertNews(news: News) {
        if (insertNews(news) == -1L) {
            updateNews(news)
        }
    }

    /**
     * insertTariffGroup uses ABORT, which throws on a key conflict in Room instead of returning
     * -1, so that conflict is caught and treated as -1 to reach the update branch.
     */
    open fun upsertTariffGroup(tariffGroup: TariffGroup) {
        val rowId = try {
            insertTariffGroup(tariffGroup)
        } catch (e: SQLiteConstraintException) {
            -1L
        }
        if (rowId == -1L) {
            updateTariffGroup(tariffGroup)
        }
    }

    // Tariff

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTariff(tariff: Tariff): Long

    /**
     * An update matches its row by primary key and changes nothing when no row has that key.
     * REPLACE only takes effect if the new values clash with another unique constraint.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateTariff(tariff: Tariff)

    /**
     * Returns null when no tariff has this id.
     */
    @Query("SELECT * FROM tariffs WHERE tariffId = :tariffId")
    abstract fun getTariff(tariffId: String): Tariff?

    @Query("SELECT * FROM tariffs")
    abstract fun getTariffList(): List<Tariff>

    /**
     * Returns an empty list when the group has no tariffs.
     */
    @Query("SELECT * FROM tariffs WHERE groupId = :groupId")
    abstract fun getTariffListOfGroup(groupId: String): List<Tariff>

    /**
     * Empties only the tariffs table; bonus_data, tariff_option_list and car_models each have
     * their own clear method.
     */
    @Query("DELETE FROM tariffs")
    abstract fun deleteTariffList()

    @Delete
    abstract fun deleteTariff(tariff: Tariff)

    //  BonusData

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertBonusData(bonusData: BonusData): Long

    /**
     * Bonus data is looked up by the tariff it belongs to, and the result is null when that tariff
     * has none.
     */
    @Query("SELECT * FROM bonus_data WHERE tariffId = :tariffId")
    abstract fun getBonusData(tariffId: String): BonusData?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateBonusData(bonusData: BonusData)

    /**
     * Removes the row matching this bonus data's primary key.
     */
    @Delete
    abstract fun deleteBonusData(bonusData: BonusData)

    /**
     * Clears every bonus row, whatever tariff it belongs to.
     */
    @Query("DELETE FROM bonus_data")
    abstract fun deleteBonusDataList()

    // TariffGroup

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract fun insertTariffGroup(tariffGroup: TariffGroup): Long

    /**
     * This is the update step of upsertTariffGroup, reached only after the ABORT insert has hit an
     * existing key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateTariffGroup(tariffGroup: TariffGroup)

    /**
     * String-keyed lookup; the Long overload below runs the same query.
     */
    @Query("SELECT * FROM tariff_groups WHERE groupId = :groupId")
    abstract fun getTariffGroup(groupId: String): TariffGroup

    /**
     * Returns every cached group, in no declared order.
     */
    @Query("SELECT * FROM tariff_groups")
    abstract fun getTariffGroupList(): List<TariffGroup>

    /**
     * Long-keyed twin of the String lookup above.
     */
    @Query("SELECT * FROM tariff_groups WHERE groupId = :groupId")
    abstract fun getTariffGroup(groupId: Long): TariffGroup

    /**
     * Empties tariff_groups only; tariffs that point at a group keep their groupId.
     */
    @Query("DELETE FROM tariff_groups")
    abstract fun deleteTariffGroupList()

    /**
     * Groups can be deleted in three ways: by Long id, by String id, or by the entity's primary
     * key.
     */
    @Query("DELETE FROM tariff_groups WHERE groupId = :groupId")
    abstract fun deleteTariffGroup(groupId: Long)

    @Query("DELETE FROM tariff_groups WHERE groupId = :groupId")
    abstract fun deleteTariffGroup(groupId: String)

    @Delete
    abstract fun deleteTariffGroup(tariffGroup: TariffGroup)

    /**
     * Room runs the whole list in one transaction, and each element replaces any row with the same
     * key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTariffGroupList(groupList: List<TariffGroup>)

    // TariffOption

    @Query("DELETE FROM tariff_option_list")
    abstract fun deleteTariffOptionList()

    /**
     * Returns null when no option has this id.
     */
    @Query("SELECT * FROM tariff_option_list WHERE optionId = :optionId")
    abstract fun getTariffOption(optionId: String): TariffOption?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTariffOption(option: TariffOption)

    /**
     * Deletes by the option's primary key.
     */
    @Delete
    abstract fun deleteOption(option: TariffOption)

    /**
     * Returns options of every tariff; the overload below filters by tariffId.
     */
    @Query("SELECT * FROM tariff_option_list")
    abstract fun getTariffOptionList(): List<TariffOption>

    @Query("SELECT * FROM tariff_option_list WHERE tariffId = :tariffId")
    abstract fun getTariffOptionList(tariffId: String): List<TariffOption>

    /**
     * Suspend twin of deleteTariff with the same primary-key matching; Room runs it on its own
     * executor.
     */
    @Delete
    abstract suspend fun deleteTariffAsync(tariff: Tariff)

    /**
     * Bulk REPLACE insert of tariffs: a tariff whose key already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(tariffList: List<Tariff>)

    // Referral

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertReferral(referral: Referral): Long

    /**
     * Updates by referralId; has no effect when the referral was never inserted.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateReferral(referral: Referral)

    /**
     * Deletes by id, so callers need no full Referral object.
     */
    @Query("DELETE FROM referral WHERE referralId = :referralId")
    abstract fun deleteReferral(referralId: String)

    /**
     * Returns null when no referral has this id.
     */
    @Query("SELECT * FROM referral WHERE referralId = :referralId")
    abstract fun getReferral(referralId: String): Referral?

    @Query("SELECT * FROM referral")
    abstract fun getReferralList(): List<Referral>

    /**
     * Returns a single Referral; if several rows share cityId, Room returns the first row the
     * query yields.
     */
    @Query("SELECT * FROM referral WHERE cityId = :cityId")
    abstract fun getReferralByCity(cityId: String): Referral?

    @Query("DELETE FROM referral")
    abstract fun deleteReferralList()

    // City

    @Query("DELETE FROM cities")
    abstract suspend fun deleteCityList()

    /**
     * Contacts live in their own table, so they are cleared apart from cities; the transaction
     * below calls both.
     */
    @Query("DELETE FROM city_contacts")
    abstract fun deleteCityContactList()

    /**
     * Returns null for an unknown cityId.
     */
    @Query("SELECT * FROM cities WHERE cityId = :cityId")
    abstract fun getCity(cityId: String): City?

    @Query("SELECT * FROM cities LIMIT 1")
    abstract fun getFirstCity(): City?

    @Query("SELECT * FROM cities")
    abstract suspend fun getCityListAsync(): List<City>

    /**
     * Blocking twin of getCityListAsync.
     */
    @Query("SELECT * FROM cities")
    abstract fun getCityList(): List<City>

    /**
     * Filters city_contacts on contactId, bound from cityId, together with type; returns the first
     * match or null.
     */
    @Query("SELECT * FROM city_contacts WHERE contactId = :cityId AND type = :type")
    abstract fun getCityContact(cityId: String, type: String): CityContact?

    @Query("SELECT * FROM city_contacts WHERE contactId = :cityId")
    abstract fun getCityContactList(cityId: String): List<CityContact>

    /**
     * Suspend REPLACE insert that returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertCity(city: City): Long

    /**
     * Changes nothing when the city's key is not stored.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateCity(city: City)

    /**
     * A contact with an existing key replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCityContact(contact: CityContact)

    @Transaction
    open suspend fun insertCityAndContactsTransaction(cityList: List<City>): Boolean {
        // Cities and their city_contacts rows are both cleared before the re-inserts.
        deleteCityList()
        deleteCityContactList()
        cityList.forEach { data ->

            insertCity(data)
            // Contacts come from each city's own contactList; with REPLACE, two contacts with the
            // same key end with the one inserted last.
            data.contactList.forEach { contact ->
                insertCityContact(contact)
            }
        }
        return true
    }

    // News

    @Query("DELETE FROM news_list")
    abstract fun deleteNewsList()

    /**
     * News can be deleted two ways: by the id column here, or by the entity's primary key below.
     */
    @Query("DELETE FROM news_list WHERE id = :newsId")
    abstract fun deleteNews(newsId: String)

    @Delete
    abstract fun deleteNews(news: News)

    /**
     * Returns null when no news row has this id.
     */
    @Query("SELECT * FROM news_list WHERE id = :newsId")
    abstract fun getNews(newsId: String): News?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertNews(news: News): Long

    /**
     * This is the update half of upsertNews.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateNews(news: News)

    /**
     * Returns every news row, in no declared order.
     */
    @Query("SELECT * FROM news_list")
    abstract fun getNewsList(): List<News>

    // Banner

    @Query("DELETE FROM banners")
    abstract fun deleteProviderBannerList()

    // CarModel

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCarModel(carModel: CarModel)

    /**
     * Lists all models tied to one tariff, checked or not.
     */
    @Query("SELECT * FROM car_models WHERE tariffId = :tariffId")
    abstract fun getModelList(tariffId: String): List<CarModel>

    @Query("SELECT * FROM car_models WHERE modelId = :modelId")
    abstract fun getCarModel(modelId: String): CarModel

    /**
     * Sets isChecked only on the row matching both tariffId and modelId. Room stores the Boolean
     * as 1 or 0, which getCheckedModelList tests with isChecked = 1.
     */
    @Query("UPDATE car_models SET isChecked = :checked WHERE tariffId = :tariffId AND modelId= :modelId")
    abstract fun setCarModelSelectedState(
        tariffId: String,
        modelId: String,
        checked: Boolean
    )

    /**
     * Unchecks one tariff's models and leaves the other tariffs' selections as they are.
     */
    @Query("UPDATE car_models SET isChecked = 0 WHERE tariffId = :tariffId")
    abstract fun resetCheckedCarModelList(tariffId: String)

    /**
     * Suspend delete of every car model, which also drops all checked states.
     */
    @Query("DELETE FROM car_models")
    abstract suspend fun deleteModelList()

    /**
     * Unchecks models across every tariff.
     */
    @Query("UPDATE car_models SET isChecked = 0")
    abstract fun resetAllCheckedCarModelList()

    /**
     * Reads back what setCarModelSelectedState marked for one tariff; the list is empty right
     * after resetCheckedCarModelList(tariffId).
     */
    @Query("SELECT * FROM car_models WHERE tariffId = :tariffId AND isChecked = 1")
    abstract fun getCheckedModelList(tariffId: String): List<CarModel>

    /**
     * Writes the chosen quantity for one option; a count of 0 takes it out of
     * getSelectedTariffOptionList.
     */
    @Query("UPDATE tariff_option_list SET selectedCount = :count WHERE optionId = :optionId")
    abstract fun setTariffOptionSelectedCount(optionId: Long, count: Int)

    /**
     * selectedCount != 0 keeps any nonzero count, negatives included, and drops NULL, since NULL
     * != 0 is not true in SQL. Example: counts 0, 2 and NULL return only the row with 2.
     */
    @Query("SELECT * FROM tariff_option_list WHERE tariffId = :tariffId AND selectedCount != 0")
    abstract fun getSelectedTariffOptionList(tariffId: String): List<TariffOption>

    /**
     * Suspend twin of getTariff, declared non-null.
     */
    @Query("SELECT * FROM tariffs WHERE tariffId = :tariffId")
    abstract suspend fun getTariffAsync(tariffId: String): Tariff

    /**
     * Suspend twin of getTariffList.
     */
    @Query("SELECT * FROM tariffs")
    abstract suspend fun getTariffListAsync(): List<Tariff>

    // Screen config

    @Query("SELECT * FROM screen_config WHERE id = :id")
    abstract fun getScreenConfig(id: Long): ScreenConfig

    /**
     * A config with an existing id replaces the stored one, and the new row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertScreenConfig(config: ScreenConfig): Long

    /**
     * There is no WHERE clause: the result is null for an empty table, otherwise the first row the
     * query returns.
     */
    @Query("SELECT * FROM app_config")
    abstract fun getAppConfig(): AppConfig?

    @Query("SELECT * FROM block WHERE id = :configId")
    abstract fun getBlock(configId: String): ScreenBlock?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertBlock(block: ScreenBlock): Long

    /**
     * Each clear method empties one configuration table: block here, then screen_cities and
     * screen_config below. They share no transaction, so clearing all three takes three separate
     * calls.
     */
    @Query("DELETE FROM block")
    abstract fun clearBlockList()

    /**
     * Screen cities are written with REPLACE, keyed by the entity's primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertScreenCity(city: ScreenCity): Long

    /**
     * Looks up the screen city by configId and returns null when none matches.
     */
    @Query("SELECT * FROM screen_cities WHERE configId = :configId")
    abstract fun getScreenCity(configId: String): ScreenCity?

    @Query("DELETE FROM screen_cities")
    abstract fun clearScreenCityList()

    @Query("DELETE FROM screen_config")
    abstract fun clearScreenConfigList()

    /**
     * Lists the tariffs stored for one city.
     */
    @Query("SELECT * FROM tariffs WHERE cityId = :cityId")
    abstract fun getCityTariffList(cityId: String): List<Tariff>
}
