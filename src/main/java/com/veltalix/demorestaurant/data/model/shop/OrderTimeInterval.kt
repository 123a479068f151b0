package com.veltalix.demorestaurant.data.model.shop

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.veltalix.demorestaurant.util.HashMD5

/**
 * A delivery time slot offered for an order: a date with a time range (value) of a type
 * ("today", "tomorrow", ...), or a "soon" slot that carries its minutes in soonTime. OrderDao looks
 * an interval up by its intervalId, kept in the orderId column; a repeated intervalId is not
 * stored twice.
 */
@Entity(tableName = "orderTimeInterval", indices = [Index(value = ["orderId"], unique = true)])
class OrderTimeInterval {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * The unique index is on this column, so two stored intervals can't share an intervalId.
     * SQLite treats nulls as distinct, so rows with a null intervalId are not checked.
     */
    @ColumnInfo(name = "orderId")
    var intervalId: String? = null

    var date: String = ""
    var value: String? = null
    var type: String? = null
    var soonTime: String? = null

    /**
     * An id made from the slot itself, for intervals that come without one: the same date, range
     * and type always give the same id.
     */
    fun generateUniqueId(): String = HashMD5.getHash(date + value + type)
}
