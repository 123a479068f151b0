// Stand-in for Yandex MapKit (com.yandex.android:maps.mobile, served by no registry): only what the
// app's Yandex map code calls. No map is rendered.
package com.yandex.mapkit.geometry;

import java.util.List;

/** Smallest boxes around points, polylines and other boxes. */
public final class BoundingBoxHelper {
    private BoundingBoxHelper() {}

    public static BoundingBox getBounds(Point point) {
        return new BoundingBox(point, point);
    }

    public static BoundingBox getBounds(BoundingBox box) {
        return new BoundingBox(box.getSouthWest(), box.getNorthEast());
    }

    /** Either box may be null; the result covers the others. */
    public static BoundingBox getBounds(BoundingBox first, BoundingBox second) {
        if (first == null) return second == null ? null : getBounds(second);
        if (second == null) return getBounds(first);
        return new BoundingBox(
                new Point(Math.min(first.getSouthWest().getLatitude(), second.getSouthWest().getLatitude()),
                        Math.min(first.getSouthWest().getLongitude(), second.getSouthWest().getLongitude())),
                new Point(Math.max(first.getNorthEast().getLatitude(), second.getNorthEast().getLatitude()),
                        Math.max(first.getNorthEast().getLongitude(), second.getNorthEast().getLongitude())));
    }

    /** Null for a polyline without points. */
    public static BoundingBox getBounds(Polyline polyline) {
        BoundingBox box = null;
        List<Point> points = polyline.getPoints();
        for (Point point : points) box = getBounds(box, getBounds(point));
        return box;
    }
}
