/*
 * Holds one product as a Room row, with the nested lists kept only in memory. The secondary
 * constructors each fill a different subset of fields on top of the defaults from the no-argument
 * one. The product identifier comes from `productId`, which `getUniqueId` returns. Equality and
 * hashing use the same nine descriptive and id fields, so two copies with different prices, counts
 * or lists still count as equal.
 */
package com.veltalix.demorestaurant.data.model.shop

import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.filter.ProductProperty
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "product")
class Product() : IHasId {
    /**
     * Left at 0, the key is assigned by Room on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Stored under column `uid`. The no-argument and `isFake` constructors leave it unset, so it
     * must be assigned before `toString`, `equals`, `hashCode` or `getUniqueId` run, or Kotlin
     * throws on the `lateinit` read.
     */
    @ColumnInfo(name = "uid")
    lateinit var productId: String // Идентификатор продукта.
    var name: String = "" // Название позиции.
    var description: String = "" // Описание.
    var badgeId: String? = null  // Идентификатор индикатора продукта
    var badge: String? = null  // Индикатор (хит продаж и т. д.).
    /**
     * These type fields and `badgeId`, `images`, `options`, `price` and the section and provider
     * ids are set only by the full constructor.
     */
    var typeId: String? = null
    var typeName: String? = null
    var typeCost: String? = null
    var typeCostDiscount: String? = null
    var typeDescription: String? = null
    var photo: String = ""
    var options: String? = null
    var price: String? = null  // Цена один продукта
    var countMin: Int = 1  // Минимальное количество позиций для добавления в корзину.
    /**
     * Checked by `isMultiSelectionProduct`; `countMin` is never read by this class.
     */
    var countMax: Int = 1  // Максимальное количество позиций для добавления в корзину.
    /**
     * Excluded from `equals` and `hashCode`, so changing it does not change a product's identity.
     */
    var count: Int = 0  // Total count of Type's in cart
    var sectionId: String? = null
    var providerId: String? = null  // Идентификатор поставщика продутка.
    var shouldOpenProductInCatalog: Boolean = false

    var isFake: Boolean = false // То, что не добавляется в корзину, не учитывается как товар.
    var isProductOffer: Boolean = false
    @Ignore
    var images: List<String> = listOf()
    @Ignore
    var propertyList: List<ProductProperty> = listOf()
    @Ignore
    var remaindersList: List<ProductRemainders> = listOf()
    @Ignore
    var typesList: List<ProductType> = listOf()
    @Ignore
    var additiveList: List<Additive> = listOf()

    /**
     * Sets only `isFake`; every other field keeps its default.
     */
    constructor(
        isFake: Boolean
    ) : this() {
        this.isFake = isFake
    }

    /**
     * Leaves `badgeId`, `images`, the single-type fields, `options`, `price`, `sectionId` and
     * `providerId` at null or empty.
     */
    constructor(
        productId: String,
        name: String,
        description: String,
        badge: String?,
        countMin: Int,
        countMax: Int,
        typesList: List<ProductType>,
        additiveList: List<Additive>
    ) : this() {
        this.productId = productId
        this.name = name
        this.description = description
        this.badge = badge
        this.typesList = typesList
        this.additiveList = additiveList
        this.countMin = countMin
        this.countMax = countMax
    }

    /**
     * Sets every field except `id`, `photo`, `count`, `isFake`, `isProductOffer`, `propertyList`
     * and `remaindersList`.
     */
    constructor(
        productId: String,
        name: String,
        description: String,
        badgeId: String?,
        badge: String?,
        countMin: Int,
        countMax: Int,
        images: List<String>,
        typeId: String?,
        typeName: String?,
        typeCost: String?,
        typeCostDiscount: String?,
        typeDescription: String?,
        typesList: List<ProductType>,
        additiveList: List<Additive>,
        options: String?,
        price: String?,
        sectionId: String?,
        providerId: String?,
        shouldOpenProductInCatalog: Boolean
    ) : this() {
        this.productId = productId
        this.name = name
        this.description = description
        this.badgeId = badgeId
        this.badge = badge
        this.images = images
        this.typeId = typeId
        this.typeName = typeName
        this.typeCost = typeCost
        this.typeCostDiscount = typeCostDiscount
        this.typeDescription = typeDescription
        this.typesList = typesList
        this.additiveList = additiveList
        this.options = options
        this.price = price
        this.countMin = countMin
        this.countMax = countMax
        this.sectionId = sectionId
        this.providerId = providerId
        this.shouldOpenProductInCatalog = shouldOpenProductInCatalog
    }

    /**
     * For example, `countMax` 1 gives false and 3 gives true.
     */
    fun isMultiSelectionProduct(): Boolean {
        return countMax > 1
    }

    override fun getUniqueId(): String {
        return productId
    }

    override fun toString(): String {
        return "Product(productId=$productId, name=$name, description=$description, badgeId=$badgeId, badge=$badge, images=$images, typeName=$typeName, typeCost=$typeCost, count=$count, typeCostDiscount=$typeCostDiscount)"
    }

    /**
     * Comparing `javaClass` makes a subclass instance unequal to a plain `Product` even when all
     * fields match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Product

        // Price, type costs, counts, photo, options, flags and all lists are not compared.
        if (productId != other.productId) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (badgeId != other.badgeId) return false
        if (badge != other.badge) return false
        if (typeId != other.typeId) return false
        if (typeDescription != other.typeDescription) return false
        if (sectionId != other.sectionId) return false
        if (providerId != other.providerId) return false

        return true
    }

    /**
     * Folds the same nine fields as `equals`, in the same order, with 0 for nulls. Every one is a
     * `var`, so changing one while the product sits in a hash set or map key hides it from
     * lookups.
     */
    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + (badgeId?.hashCode() ?: 0)
        result = 31 * result + (badge?.hashCode() ?: 0)
        result = 31 * result + (typeId?.hashCode() ?: 0)
        result = 31 * result + (typeDescription?.hashCode() ?: 0)
        result = 31 * result + (sectionId?.hashCode() ?: 0)
        result = 31 * result + (providerId?.hashCode() ?: 0)
        return result
    }
}
