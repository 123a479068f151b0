// Stand-in for Yandex MapKit (com.yandex.android:maps.mobile, served by no registry): only what the
// app's Yandex map code calls. No map is rendered.
package com.yandex.mapkit;

/** How a camera move runs: its kind and its duration in seconds. */
public final class Animation {
    public enum Type { SMOOTH, LINEAR }

    private final Type type;
    private final float duration;

    public Animation(Type type, float duration) {
        this.type = type;
        this.duration = duration;
    }
}
