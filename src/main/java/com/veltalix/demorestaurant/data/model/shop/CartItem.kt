/*
 * Represents one cart line in the cartItems table, with product, section and type ids, the chosen
 * additives, the quantity and prices kept as strings. Additives arrive either as the stored
 * additiveIds string or as a transient additiveList, depending on which constructor is used. Promo
 * info and sort are transient as well. getUniqueId, equals and hashCode read lateinit ids, so
 * those ids must be set before any of them is called.
 */
package com.veltalix.demorestaurant.data.model.shop

import com.veltalix.demorestaurant.data.model.base.IHasId
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "cartItems")
class CartItem() : IHasId {

    /**
     * Built from product and type, so product p1 with type t2 gives CartItemp1typet2, and quantity
     * or additives do not change it.
     */
    override fun getUniqueId(): String = "CartItem" + productId + "type" + typeId

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var id: Long = 0

    /**
     * Reading any of these before it is assigned throws, which can happen on objects built with
     * the no-arg constructor.
     */
    lateinit var productId: String
    lateinit var sectionId:String
    @ColumnInfo(name = "productTypeId")
    lateinit var typeId: String

    var productName: String? = null
    var typeName: String? = null
    /**
     * Filled by the first constructor; the second constructor leaves it empty and sets
     * additiveList instead.
     */
    var additiveIds:String = ""

    @Transient
    var additiveList = listOf<Additive>()

    var quantity: Int = 0
    @ColumnInfo(name = "productPrice")
    var price: String = "0.0"
    var additiveCost: String = "0.0"

    var selectedByUser: Boolean = true
    @Ignore
    var images: List<String> = listOf()
    var priceWithDiscount:String? = null


    @Transient
    var promoInfo: CartItemPromoInfo? = null

    @Transient
    var sort: Int = 0

    var providerId: String? = null
    var tariffId: String? = null

    /**
     * Full form used with stored additive ids; it sets every id, including sectionId and tariffId.
     */
    constructor(productId: String, sectionId: String, typeId: String, productName: String?, typeName: String?, additiveArray: String, quantity: Int, price: String, providerId: String?, tariffId: String?)
            : this()
    {
        this.productId = productId
        this.sectionId = sectionId
        this.typeId = typeId
        this.productName = productName
        this.typeName = typeName
        this.additiveIds = additiveArray
        this.quantity = quantity
        this.price = price
        this.providerId = providerId
        this.tariffId = tariffId
    }

    /**
     * Leaves sectionId uninitialized and tariffId null, and takes additives as objects rather than
     * as the additiveIds string.
     */
    constructor(productId: String, typeId: String, productName: String?, typeName: String?, additiveList: List<Additive>, quantity: Int, price: String, providerId: String?)
            : this()
    {
        this.productId = productId
        this.typeId = typeId
        this.productName = productName
        this.typeName = typeName
        this.additiveList = additiveList
        this.quantity = quantity
        this.price = price
        this.providerId = providerId

    }

    /**
     * Lets callers check sectionId before equals, hashCode or a direct read touches it, since
     * those throw for items built by the second constructor.
     */
    fun isSectionInitialized() = this::sectionId.isInitialized

    /**
     * Ignores the row key, quantity, name, selection, discount price and promo info, so the same
     * line with quantity 1 and with quantity 3 compares equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CartItem

        if (productId != other.productId) return false
        if (sectionId != other.sectionId) return false
        if (typeId != other.typeId) return false
        if (typeName != other.typeName) return false
        if (additiveIds != other.additiveIds) return false
        if (price != other.price) return false
        if (providerId != other.providerId) return false
        if (tariffId != other.tariffId) return false
        if (sort != other.sort) return false

        return true
    }

    /**
     * Uses the same fields as equals, so it also throws when sectionId is unset.
     */
    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + sectionId.hashCode()
        result = 31 * result + typeId.hashCode()
        result = 31 * result + (typeName?.hashCode() ?: 0)
        result = 31 * result + additiveIds.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + (providerId?.hashCode() ?: 0)
        result = 31 * result + (tariffId?.hashCode() ?: 0)
        result = 31 * result + sort
        return result
    }

    override fun toString(): String {
        return "CartItem(productName=$productName, " +
                "typeId='$typeId'," +
                "quantity=$quantity," +
                " price=$price, " +
                "priceWithDiscount=$priceWithDiscount, " +
                "additiveIds=$additiveIds, " +
                "additiveCost=$additiveCost, " +
                "quantity:$quantity')"
    }



}
