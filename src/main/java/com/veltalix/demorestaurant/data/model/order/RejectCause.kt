/*
 * Pairs a rejection code with its text; toString quotes the text.
 */
package com.veltalix.demorestaurant.data.model.order

class RejectCause(var code: String, var text: String) {
    override fun toString(): String = "RejectCause(code=$code, text='$text')"
}
