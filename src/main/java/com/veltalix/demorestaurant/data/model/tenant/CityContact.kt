package com.veltalix.demorestaurant.data.model.tenant

/**
 * id sits outside the constructor, so equality ignores it and compares the four text fields only.
 */
data class CityContact constructor(
    val cityId: String,
    val name: String,
    val type: String,
    val value: String
){
    var id: Long = 0

    override fun toString(): String = "CityContacts(id=$id, cityId='$cityId', name='$name', type='$type', value='$value')"
}
