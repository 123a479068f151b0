package com.veltalix.demorestaurant.data.model.shop

/**
 * cartId links this record to a cart item's id.
 */
class CartItemPromoInfo(var cartId:Long , var promoInfoId: String, var codeId: String) {
    var id: Long = 0
}
