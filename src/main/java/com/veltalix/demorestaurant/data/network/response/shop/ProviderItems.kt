/*
 * Carries two lists parsed from JSON: sections, and the entries under the section_properties key;
 * each is empty by default.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName

data class ProviderItems(
    var sections: List<SectionsItem> = listOf(),
    @SerializedName("section_properties")
    var sectionProperties: List<PropertiesItem> = listOf()
){
    override fun toString(): String {
        return "ProviderItems(sections=$sections, sectionProperties=$sectionProperties)"
    }
}
