/*
 * Room type converters that store a List<Property> as one JSON text column through Gson and
 * rebuild the list on read.
 */
package com.veltalix.demorestaurant.data.storage

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.veltalix.demorestaurant.data.model.shop.filter.Property

class DatabaseConverters {

    @TypeConverter
    fun convertPropertyTypeToField(value: List<Property>): String {
        val gson = Gson()
        return gson.toJson(value)
    }

    @TypeConverter
    fun convertFieldToPropertyType(value: String): List<Property> {
        val gson = Gson()
        // Array<Property> keeps its element type at runtime, so Gson can parse it without a
        // TypeToken.
        return gson.fromJson(value, Array<Property>::class.java).toList()
    }
}
