// Stand-in for Yandex MapKit (com.yandex.android:maps.mobile, served by no registry): only what the
// app's Yandex map code calls. No map is rendered.
package com.yandex.mapkit.map;

import java.util.ArrayList;
import java.util.List;

/** Something on the map: carries the caller's data, a z-index and tap listeners. */
public class MapObject {
    private Object userData;
    private float zIndex;
    private final List<MapObjectTapListener> tapListeners = new ArrayList<>();

    MapObject() {}

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /** Kept for taps; the stand-in map has no taps to report. */
    public void addTapListener(MapObjectTapListener listener) {
        // Kept strongly here. MapKit holds tap listeners only weakly.
        tapListeners.add(listener);
    }
}
