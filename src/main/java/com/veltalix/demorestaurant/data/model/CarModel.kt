/*
 * Room entity for the car_models table, holding a brand and model pair with their ids, a checked
 * flag and an optional tariff id.
 */
package com.veltalix.demorestaurant.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "car_models")
class CarModel() {
    /**
     * The default 0 lets Room assign a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var brand: String? = null
    var model: String? = null
    var brandId: String? = null
    var modelId: String? = null
    /**
     * The property is named checked, but queries must use the column name isChecked.
     */
    @ColumnInfo(name = "isChecked")
    var checked: Boolean = false
    var tariffId: String? = null

    @Transient var sort: Int = 0

    constructor(brand: String?, model: String?, brandId: String?, modelId: String?, tariffId: String?) : this() {
        this.brand = brand
        this.model = model
        this.brandId = brandId
        this.modelId = modelId
        this.tariffId = tariffId
    }

    /**
     * Leaves tariffId null, unlike the five-argument constructor.
     */
    constructor(brand: String?, model: String?, brandId: String?, modelId: String?) : this() {
        this.brand = brand
        this.model = model
        this.brandId = brandId
        this.modelId = modelId
    }

    override fun toString(): String {
        return "CarModel(id=$id, brand=$brand, model=$model, brandId=$brandId, modelId=$modelId, checked=$checked, tariffId=$tariffId)"
    }
}
