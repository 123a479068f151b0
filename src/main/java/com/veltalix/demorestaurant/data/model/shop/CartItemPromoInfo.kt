/*
 * Room row linking a cart item id to a promo id, stored as uid, and a code id, under its own
 * generated key.
 */
package com.veltalix.demorestaurant.data.model.shop

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cartItemPromoInfo")
class CartItemPromoInfo(var cartId:Long , @ColumnInfo(name = "uid") var promoInfoId: String, var codeId: String) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
