// Stand-in for Yandex MapKit (com.yandex.android:maps.mobile, served by no registry): only what the
// app's Yandex map code calls. No map is rendered.
package com.yandex.mapkit;

/** Keeps the API key (no service is reached with it) and the one MapKit instance. */
public final class MapKitFactory {
    private static String apiKey;
    private static MapKit instance;

    private MapKitFactory() {}

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static synchronized MapKit getInstance() {
        if (instance == null) instance = new MapKit();
        return instance;
    }
}
