// Stand-in for Yandex MapKit (com.yandex.android:maps.mobile, served by no registry): only what the
// app's Yandex map code calls. No map is rendered.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;
import com.yandex.runtime.ui_view.ViewProvider;

/** A marker at a point, with an image or a view for icon. */
public final class PlacemarkMapObject extends MapObject {
    private Point geometry;
    private float direction;
    private ImageProvider image;
    private ViewProvider view;
    private IconStyle style = new IconStyle();

    PlacemarkMapObject(Point geometry) {
        this.geometry = geometry;
    }

    public Point getGeometry() {
        return geometry;
    }

    public void setGeometry(Point geometry) {
        this.geometry = geometry;
    }

    /** Heading in degrees, used by icons with RotationType.ROTATE. */
    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public void setIcon(ImageProvider image) {
        setIcon(image, new IconStyle());
    }

    public void setIcon(ImageProvider image, IconStyle style) {
        this.image = image;
        this.view = null;
        this.style = style;
    }

    public void setView(ViewProvider view, IconStyle style) {
        this.view = view;
        this.image = null;
        this.style = style;
    }
}
