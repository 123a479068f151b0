// Stand-in for Yandex MapKit (com.yandex.android:maps.mobile, served by no registry): only what the
// app's Yandex map code calls. No map is rendered.
package com.yandex.mapkit;

/** A point on the map view, in pixels. */
public final class ScreenPoint {
    private final float x;
    private final float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
