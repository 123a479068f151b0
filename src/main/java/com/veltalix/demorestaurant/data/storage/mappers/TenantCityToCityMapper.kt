/*
 * Turns a network city entry into a City model and expands its optional contact list into
 * CityContact records tagged with a normalised type. The city's phone is taken from these
 * normalised contacts. Latitude and longitude come from string fields, and an empty string becomes
 * 0.0.
 */
package com.veltalix.demorestaurant.data.storage.mappers

import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.data.network.response.tenant.CityContactsResponse
import com.veltalix.demorestaurant.data.network.response.tenant.CityListItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class TenantCityToCityMapper : EntityMapper<CityListItem, City> {

    override fun responseToCached(item: CityListItem): City {
        val contacts = handleContacts(item.cityId, item.contacts)
        // Holds the value of the last contact whose type normalised to CALL_OFFICE, so a later
        // matching contact overwrites an earlier one. It stays an empty string when no contact
        // matches. Any unrecognised type counts as a match, because it is normalised to
        // CALL_OFFICE.
        var callCenter: String = ""
        contacts.forEach {
            if (it.type == "CALL_OFFICE") callCenter = it.value
        }

        return City(
            cityId = item.cityId,
            cityName = item.cityName,
            lat = item.cityLat.ifEmpty { null }?.toDouble() ?: 0.0,
            lon = item.cityLon.ifEmpty { null }?.toDouble() ?: 0.0,
            currency = item.currency,
            phone = callCenter,
            contactList = contacts,
            polygon = item.cityReseptionArea.toString()
        )
    }

    override fun responseToCachedList(list: List<CityListItem>): List<City> {
    val cities = ArrayList<City>()
        list.map { responseToCached(it as CityListItem) }.forEach{cities.add(it)}
        return cities
    }

    /**
     * A null response list yields an empty list. Null name, type or value fields become empty
     * strings, and every contact is stamped with the owning cityId.
     */
    private fun handleContacts(cityId: String, contactResponse: List<CityContactsResponse>?): List<CityContact> {
        val contacts = ArrayList<CityContact>()
            contactResponse?.forEach {
                val name = it.name ?: ""
                val type = it.type ?: ""
                val value = it.value ?: ""
                contacts.add(CityContact(cityId, name, handleContactType(type), value))
            }
        return contacts
    }

    /**
     * The match is exact and case-sensitive, so "Telegram" or an empty type falls through to
     * CALL_OFFICE.
     */
    private fun handleContactType(type: String): String = when(type){
        "telegram" -> "CONTACT_TYPE_UNKNOWN_TELEGRAM"
        "viber" -> "CONTACT_TYPE_UNKNOWN_VIBER"
        "whatsapp" -> "CONTACT_TYPE_UNKNOWN_WHATSAPP"
        "link" -> "CONTACT_TYPE_UNKNOWN_LINK"
        else -> "CALL_OFFICE"
    }

}
