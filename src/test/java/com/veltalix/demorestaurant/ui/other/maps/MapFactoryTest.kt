package com.veltalix.demorestaurant.ui.other.maps

import com.veltalix.demorestaurant.ui.other.maps.google.FragmentGMap
import com.veltalix.demorestaurant.ui.other.maps.yandex.FragmentYMap
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The map the profile's map type picks (Settings): type 3 is Yandex, every other type a Google map. */
@RunWith(RobolectricTestRunner::class)
class MapFactoryTest {

    @Test
    fun `map type 3 gives the Yandex map and the others the Google map`() {
        // The callback keeps only default members, because only the fragment type is checked.
        val callback = object : MapFactory.MapFragmentCallback {}
        assertTrue(MapFactory.getFragmentMap(3, callback) is FragmentYMap)
        // Values on both sides of 3 show that the neighbours of the Yandex type still give the
        // Google map.
        listOf(0, 1, 2, 4, 5).forEach { assertTrue(MapFactory.getFragmentMap(it, callback) is FragmentGMap) }
    }
}
