/*
 * A Room entity in table tariffs that describes one tariff: its type, display data, pricing and
 * ordering rules. Fields marked @Ignore are not stored as columns and must be filled in after
 * loading. Equality and hashCode use only tariffId, while getUniqueId also adds the name. deepCopy
 * makes an independent copy by a Gson round trip. The companion holds the accepted strings for
 * tariffType and deliveryCalcType.
 */
package com.veltalix.demorestaurant.data.model.tariff

import com.google.gson.Gson
import com.veltalix.demorestaurant.data.model.base.IHasId
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "tariffs")
data class Tariff(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0
) : IHasId {

    var tariffId: String = ""

    var tariffType: String = TARIFF_TYPE_CURRENT

    /**
     * Room skips this field, so a loaded tariff has null here until a BonusData is attached.
     */
    @Ignore
    var bonusData: BonusData? = null

    var carClassId: Int = 0

    var isFix: Boolean = false

    /**
     * Gson skips transient fields, so this and sort are not serialized and deepCopy does not copy
     * them.
     */
    @Transient
    var isSelected: Boolean = false

    var predvPrice: String? = null

    @Transient
    var sort: Int = 0

    var summaryCostNoDiscount: String? = null

    var unitPrice: Double = 0.toDouble()

    var tariffName: String = ""

    var tariffIcon: String = ""

    var tariffIconMini: String = ""

    var description: String = ""

    var addressCount: String = "one_required"

    var cityId: String = ""

    @Deprecated("Use tariffType")
    var tariffLink: String = ""

    var tariffLinkUrl: String = ""

    var clientTypes: String = ""

    var clientCompanies: String = ""

    /**
     * The stored column is named groupId, not tariffGroupId, which matters for queries.
     */
    @ColumnInfo(name = "groupId")
    var tariffGroupId: String = ""

    var positionId: String = "0"

    var providerId: String = "0"

    var deliveryCalcType: String = CALCULATION_BY_COST

    var unitTitle: String = ""

    var unitName: String = ""

    /**
     * Not a column, but deepCopy does copy it because Gson serializes it.
     */
    @Ignore
    var optionList: List<TariffOption> = emptyList()

    var bonus: Boolean = false

    var minPreOrderTime: Double = 0.0

    @Deprecated("Use tariffType")
    var forShop: Boolean = false

    var allowOfferPrice: Boolean = false

    var prepaymentRequired: Boolean = false

    constructor(
            tariffId: String,
            tariffType: String
    ) : this() {
        this.tariffId = tariffId
        this.tariffType = tariffType
    }

    /**
     * Property names differ from the parameter names: type goes to tariffType, isForShop to
     * forShop, and canOfferPrice to allowOfferPrice. The id stays 0, so Room generates it on
     * insert.
     */
    constructor(
            cityId: String,
            tariffId: String,
            tariffLink: String,
            tariffLinkUrl: String,
            type: String,
            name: String,
            icon: String,
            iconMini: String,
            description: String,
            bonus: Boolean,
            positionId: String,
            groupId: String,
            minPreOrderTime: Double,
            providerId: String,
            isForShop: Boolean,
            canOfferPrice: Boolean,
            addressCount: String,
            deliveryCalculationType: String,
            prepaymentRequired: Boolean
    ) : this() {
        this.cityId = cityId
        this.tariffId = tariffId
        this.tariffLink = tariffLink
        this.tariffLinkUrl = tariffLinkUrl
        this.tariffType = type
        this.tariffName = name
        this.tariffIcon = icon
        this.tariffIconMini = iconMini
        this.description = description
        this.addressCount = addressCount
        this.bonus = bonus
        this.positionId = positionId
        this.tariffGroupId = groupId
        this.minPreOrderTime = minPreOrderTime
        this.providerId = providerId
        this.forShop = isForShop
        this.allowOfferPrice = canOfferPrice
        this.deliveryCalcType = deliveryCalculationType
        this.prepaymentRequired = prepaymentRequired
    }

    /**
     * Joins the id and the name with a comma; for example, tariffId 12 and name Economy give
     * "12,Economy".
     */
    override fun getUniqueId(): String {
        return "$tariffId,$tariffName"
    }

    fun deepCopy(): Tariff {
        return Gson().fromJson(Gson().toJson(this), Tariff::class.java)
    }

    override fun toString(): String {
        return "Tariff(tariffId=$tariffId, tariffName=$tariffName, type=$tariffType)"
    }

    /**
     * Two tariffs with the same tariffId are equal even if their Room id or other fields differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Tariff

        if (tariffId != other.tariffId) return false

        return true
    }

    override fun hashCode(): Int {
        return tariffId.hashCode()
    }

    companion object {

        /**
         * Values accepted by deliveryCalcType; by order cost is the default.
         */
        var CALCULATION_BY_ROUTE = "BY_ROUTE"

        var CALCULATION_BY_COST = "BY_ORDER_COST"

        /**
         * Values accepted by tariffType; CURRENT is the default for new instances.
         */
        var TARIFF_TYPE_CURRENT = "CURRENT"
        var TARIFF_TYPE_EXCEPTIONS = "EXCEPTIONS"
        var TARIFF_TYPE_FAKE = "TYPE_FAKE"
        var TARIFF_TYPE_SHOP = "TYPE_SHOP"
        var TARIFF_TYPE_TAXI = "TYPE_TAXI"
        var TARIFF_TYPE_LINK = "TYPE_LINK"
        var TARIFF_TYPE_BOAT = "TYPE_BOAT"
        var TARIFF_TYPE_QUANTITATIVE = "TYPE_QUANTITATIVE"
        var TARIFF_TYPE_PRICE_OFFERING = "TYPE_PRICE_OFFERING"

        /**
         * The tariffId is empty, so all fake instances are equal to one another.
         */
        fun createFakeInstance(): Tariff {
            return Tariff("", TARIFF_TYPE_FAKE)
        }
    }

}
