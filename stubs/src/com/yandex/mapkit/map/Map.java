// Stand-in for Yandex MapKit (com.yandex.android:maps.mobile, served by no registry): only what the
// app's Yandex map code calls. No map is rendered.
package com.yandex.mapkit.map;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.ScreenRect;
import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.mapview.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: its camera, its objects and its settings. Camera moves take effect at
 * once (the animation is not played): listeners hear of the finished move, then the callback.
 */
public final class Map {
    private static final float MAX_ZOOM = 21f;

    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    private final MapView view;
    private final MapObjectCollection mapObjects = new MapObjectCollection();
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new Point(0.0, 0.0), 0f, 0f, 0f);
    private boolean liteModeEnabled;
    private boolean rotateGesturesEnabled = true;
    private boolean nightModeEnabled;

    public Map(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void move(CameraPosition position, Animation animation, CameraCallback callback) {
        cameraPosition = position;
        for (CameraListener listener : new ArrayList<>(cameraListeners)) {
            // Reported once, with finished true. MapKit reports each step of a move and sets
            // finished only on the last.
            listener.onCameraPositionChanged(this, position, CameraUpdateReason.APPLICATION, true);
        }
        if (callback != null) callback.onMoveFinished(true);
    }

    /**
     * The position that shows the whole box in the focus rectangle (or the whole view): the box's
     * centre at the largest Web Mercator zoom at which the box still fits.
     */
    public CameraPosition cameraPosition(BoundingBox box) {
        double south = box.getSouthWest().getLatitude();
        double north = box.getNorthEast().getLatitude();
        double west = box.getSouthWest().getLongitude();
        double east = box.getNorthEast().getLongitude();
        ScreenRect rect = view.getFocusRect();
        double width = rect != null ? rect.getBottomRight().getX() - rect.getTopLeft().getX() : view.getWidth();
        double height = rect != null ? rect.getBottomRight().getY() - rect.getTopLeft().getY() : view.getHeight();
        // At zoom z the world is 256 * 2^z pixels wide and high.
        double xFraction = (east - west) / 360.0;
        double yFraction = (mercatorY(north) - mercatorY(south)) / (2 * Math.PI);
        double zoom = MAX_ZOOM;
        if (xFraction > 0 && width > 0) zoom = Math.min(zoom, log2(width / 256.0 / xFraction));
        if (yFraction > 0 && height > 0) zoom = Math.min(zoom, log2(height / 256.0 / yFraction));
        return new CameraPosition(new Point((south + north) / 2, (west + east) / 2),
                (float) Math.max(0.0, zoom), 0f, 0f);
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + radians / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public void addCameraListener(CameraListener listener) {
        // Kept strongly here, unlike MapKit, which holds camera listeners only weakly.
        cameraListeners.add(listener);
    }

    public void removeCameraListener(CameraListener listener) {
        cameraListeners.remove(listener);
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    public boolean isLiteModeEnabled() {
        return liteModeEnabled;
    }

    public void setLiteModeEnabled(boolean enabled) {
        liteModeEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isNightModeEnabled() {
        return nightModeEnabled;
    }

    public void setNightModeEnabled(boolean enabled) {
        nightModeEnabled = enabled;
    }
}
