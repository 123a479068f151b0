package com.veltalix.demorestaurant.data.model.shop

import com.google.gson.annotations.SerializedName
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "type")
class ProductType() {
    /**
     * Gson reads this from the JSON key `id`, while Room stores it as `uid`; it is separate from
     * the numeric primary key below.
     */
    @SerializedName("id")
    @ColumnInfo(name = "uid")
    var typeId: String = ""

    var name: String = "" // Название. Например: 350 мл.
    var cost: String = "" // Цена типа.
    var description: String = ""
    /**
     * Not a column, so a loaded row always has an empty list here.
     */
    @Ignore
    var remaindersList: List<ProductRemainders> = listOf()
    var costWithDiscount : String? = null

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var productId: String? = null    // Идентификатор продукта.
    var sort: Int = 0  // Для сортировки

    /**
     * Leaves `productId` null and `sort` 0, so both must be set afterwards to link and order the
     * row.
     */
    constructor(
        typeId: String,
        name: String,
        cost: String,
        costWithDiscount : String?,
        description: String
    ) : this() {
        this.typeId = typeId
        this.name = name
        this.cost = cost
        this.costWithDiscount = costWithDiscount
        this.description = description
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProductType

        if (typeId != other.typeId) return false
        if (name != other.name) return false
        if (cost != other.cost) return false
        if (description != other.description) return false
        if (productId != other.productId) return false

        return true
    }

    /**
     * Uses the same five fields as `equals`, so equal types hash alike.
     */
    override fun hashCode(): Int {
        var result = typeId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + cost.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + (productId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ProductType(typeId='$typeId', name='$name', cost='$cost', costWithDiscount=$costWithDiscount, description='$description', productId=$productId, sort=$sort)"
    }


}
