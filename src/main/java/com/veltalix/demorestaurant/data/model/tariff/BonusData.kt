package com.veltalix.demorestaurant.data.model.tariff

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bonus_data")
data class BonusData(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0
) {
    /**
     * This is lateinit, so reading it on an instance built with the no-arg constructor throws
     * until it is assigned.
     */
    lateinit var tariffId: String
    var paymentMethod: String = "FULL"
    var maxPaymentType: String? = null
    var maxPayment: String? = null

    constructor(
            tariffId: String,
            paymentMethod: String,
            maxPaymentType: String,
            maxPayment: String
    ) : this() {
        this.tariffId = tariffId
        this.paymentMethod = paymentMethod
        this.maxPaymentType = maxPaymentType
        this.maxPayment = maxPayment
    }


    /**
     * The id and tariffId are left out of this text.
     */
    override fun toString(): String {
        return "BonusData(paymentMethod='$paymentMethod', maxPaymentType=$maxPaymentType, maxPayment=$maxPayment)"
    }


}
