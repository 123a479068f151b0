// Stand-in for the Yandex MapKit runtime (com.yandex.android:maps.mobile, served by no registry):
// only what the app's Yandex map code calls.
package com.yandex.runtime.ui_view;

import android.view.View;

/** A view used as a placemark icon; snapshot() lays it out again after it changed. */
public final class ViewProvider {
    private final View view;
    private final boolean cacheable;

    public ViewProvider(View view, boolean cacheable) {
        this.view = view;
        this.cacheable = cacheable;
        snapshot();
    }

    /**
     * Only measures and lays out the view, and ignores cacheable; MapKit draws it into an icon.
     */
    public void snapshot() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
