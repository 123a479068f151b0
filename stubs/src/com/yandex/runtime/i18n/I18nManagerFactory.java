// Stand-in for the Yandex MapKit runtime (com.yandex.android:maps.mobile, served by no registry):
// only what the app's Yandex map code calls.
package com.yandex.runtime.i18n;

/** Keeps the language map labels would be drawn in. */
public final class I18nManagerFactory {
    private static String locale;

    private I18nManagerFactory() {}

    /**
     * Only stores the language, unlike MapKit, which applies it to map text.
     */
    public static void setLocale(String language) {
        locale = language;
    }
}
