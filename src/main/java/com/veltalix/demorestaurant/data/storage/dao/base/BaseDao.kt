/*
 * Shared Room operations for entity type T, with REPLACE inserts taking one or many entities.
 */
package com.veltalix.demorestaurant.data.storage.dao.base

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg entity: T)

    @Delete
    fun delete(entity: T)

    @Update
    fun update(entity: T)
}
