/*
 * Describes a restaurant provider both as a Room row in the provider table and as an in-memory
 * object carrying its delivery addresses. Room stores the mutable properties except address, which
 * is @Ignore and has to be filled separately, for instance through the long constructor. Identity
 * outside the database comes from getUniqueId rather than from the generated row key.
 */
package com.veltalix.demorestaurant.data.model.shop

import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "provider")
class Provider : IHasId {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var id: Long = 0
    // field to change individual Provider sort
    var sort: Int = 0
    @ColumnInfo(name = "id")
    var providerId: String = ""
    var logo: String = ""
    var name: String = ""
    var description: String = ""
    var averageCookingTime: String = ""
    var averageDeliveryTime: String = ""
    //стоимость столовых приборов
    var cutleryCost: String = ""
    //доступность столовых приборов
    var cutlery: String = ""
    @Deprecated("use provider address polygon sum")
    var minOrderSum: String = ""
    /**
     * Defaults such as catalogType items, imageFormat rectangle, pre-order allowed and one
     * pre-order day apply whenever no value is supplied, including through the no-argument
     * constructor.
     */
    var catalogType: String = "items"
    var imageFormat = "rectangle"
    var allowPreOrder = true
    var preOrderDaysCount = 1

    var promoBanner = ""

    /**
     * Joins providerId and description without a separator, so providerId 12 with description ab
     * gives 12ab, the same as providerId 1 with description 2ab.
     */
    override fun getUniqueId(): String {
        return providerId + description
    }

    @Ignore
    var address: List<ProviderAddress> = emptyList()

    /**
     * Leaves id, sort and deliveryType at their defaults; id stays 0, so on insert Room generates
     * the key.
     */
    constructor(
        providerId: String,
        logo: String,
        name: String,
        description: String,
        averageCookingTime: String,
        averageDeliveryTime: String,
        cutleryCost: String,
        cutlery: String,
        allowPreOrder: Boolean,
        preOrderDaysCount: Int,
        minOrderSum: String,
        catalogType: String,
        imageFormat: String,
        promoBanner: String,
        addressList: List<ProviderAddress>
    ) {
        this.providerId = providerId
        this.logo = logo
        this.catalogType = catalogType
        this.name = name
        this.description = description
        this.averageCookingTime = averageCookingTime
        this.averageDeliveryTime = averageDeliveryTime
        this.cutleryCost = cutleryCost
        this.cutlery = cutlery
        this.allowPreOrder = allowPreOrder
        this.minOrderSum = minOrderSum
        this.imageFormat = imageFormat
        this.preOrderDaysCount = preOrderDaysCount
        this.promoBanner = promoBanner
        this.address = addressList
    }

    constructor()

    override fun toString(): String {
        return "Provider(id=$id, providerId=$providerId, logo=$logo, name=$name, description=$description, " +
            "averageCookingTime=$averageCookingTime,  averageDeliveryTime=$averageDeliveryTime," +
            "cutleryCost=$cutleryCost, cutlery=$cutlery, minOrderSum=$minOrderSum, address=$address)"
    }

    @Deprecated("Use specific value from provider address")
    var deliveryType = ""
}
