/*
 * Room entity for tariff_option_list. Room fills it through the empty constructor and setters, and
 * the secondary constructor sets every column except id and sort.
 */
package com.veltalix.demorestaurant.data.model.tariff

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tariff_option_list")
class TariffOption() {

    constructor(
        optionIdPrimary: String?,
        optionIdSecondary: String?,
        price: String?,
        maxItemCount: Int,
        logo: String?,
        selectedCount: Int,
        tariffType: String?,
        name: String?,
        tariffId: Int
    ) : this() {
        this.optionIdPrimary = optionIdPrimary
        this.optionIdSecondary = optionIdSecondary
        this.price = price
        this.maxItemCount = maxItemCount
        this.logo = logo
        this.selectedCount = selectedCount
        this.tariffType = tariffType
        this.name = name
        this.tariffId = tariffId
    }

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "optionId")
    var id: Long = 0

    /**
     * It is not set by the constructor and is left out of toString, so it stays 0 unless assigned.
     */
    var sort: Int = 0

    /**
     * It starts at 1 only for the empty constructor, because the secondary constructor overwrites
     * it with its argument.
     */
    var maxItemCount: Int = 1

    var optionIdPrimary: String? = null

    var optionIdSecondary: String? = null

    var price: String? = null

    var logo: String? = null

    var selectedCount: Int = 0

    var tariffType: String? = null

    var name: String? = null

    var tariffId : Int = 0

    override fun toString(): String {
        return "TariffOption(id=$id, optionIdPrimary=$optionIdPrimary, optionIdSecondary=$optionIdSecondary, price=$price, maxItemCount=$maxItemCount, logo=$logo, selectedCount=$selectedCount, tariffType=$tariffType, name=$name, tariffId=$tariffId)"
    }
}
