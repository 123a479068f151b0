// Stand-in for the Yandex MapKit runtime (com.yandex.android:maps.mobile, served by no registry):
// only what the app's Yandex map code calls.
package com.yandex.runtime.image;

import android.graphics.Bitmap;

/** An icon image for placemarks. */
public abstract class ImageProvider {

    public static ImageProvider fromBitmap(final Bitmap bitmap) {
        return new ImageProvider() {
            @Override
            public Bitmap getImage() {
                return bitmap;
            }
        };
    }

    public abstract Bitmap getImage();
}
