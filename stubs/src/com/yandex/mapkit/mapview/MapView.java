// Stand-in for Yandex MapKit (com.yandex.android:maps.mobile, served by no registry): only what the
// app's Yandex map code calls. No map is rendered.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.ScreenRect;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapWindow;

/** The view of a map: a flat land-coloured area with a Map behind it and a focus point. */
public class MapView extends View {
    private final MapWindow mapWindow = new MapWindow(new Map(this));
    private ScreenPoint focusPoint;
    private ScreenRect focusRect;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xE0));
    }

    public Map getMap() {
        return mapWindow.getMap();
    }

    public MapWindow getMapWindow() {
        return mapWindow;
    }

    /** The point the camera target is shown at; the view's centre unless set. Null before layout. */
    public ScreenPoint getFocusPoint() {
        if (focusPoint != null) return focusPoint;
        if (getWidth() == 0 || getHeight() == 0) return null;
        return new ScreenPoint(getWidth() / 2f, getHeight() / 2f);
    }

    public void setFocusPoint(ScreenPoint focusPoint) {
        this.focusPoint = focusPoint;
    }

    /** The part of the view that camera fits (Map.cameraPosition of a box) aim at. */
    public ScreenRect getFocusRect() {
        return focusRect;
    }

    public void setFocusRect(ScreenRect focusRect) {
        this.focusRect = focusRect;
    }

    /** Nothing renders, so there is nothing to resume. */
    public void onStart() {}

    /** Nothing renders, so there is nothing to pause. */
    public void onStop() {}
}
