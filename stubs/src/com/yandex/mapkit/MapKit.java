// Stand-in for Yandex MapKit (com.yandex.android:maps.mobile, served by no registry): only what the
// app's Yandex map code calls. No map is rendered.
package com.yandex.mapkit;

import com.yandex.mapkit.map.MapWindow;
import com.yandex.mapkit.user_location.UserLocationLayer;

public final class MapKit {
    MapKit() {}

    /** Nothing renders, so there is nothing to resume. */
    public void onStart() {}

    /** Nothing renders, so there is nothing to pause. */
    public void onStop() {}

    public UserLocationLayer createUserLocationLayer(MapWindow mapWindow) {
        return new UserLocationLayer(mapWindow);
    }
}
