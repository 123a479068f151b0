package com.veltalix.demorestaurant.data.model

/**
 * No equals override, so two instances with the same ids are still unequal in collections.
 */
class CarModel() {
    var id: Long = 0
    var brand: String? = null
    var model: String? = null
    var brandId: String? = null
    var modelId: String? = null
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
