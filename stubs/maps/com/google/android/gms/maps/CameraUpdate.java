// Stand-in for the Google Maps SDK class of the same name (the real maps 17 is androidx-based and renders through Google Play services, which no machine here has).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera change made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera. */
public final class CameraUpdate {
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private final LatLng target;       // null: keep the current target
    private final float zoom;          // NaN: keep the current zoom
    private final LatLngBounds bounds; // non-null: centre on these and fit them
    private final int width, height, padding; // width < 0: use the map view's size

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        if (bounds != null) {
            int w = width < 0 ? mapWidth : width, h = width < 0 ? mapHeight : height;
            if (w <= 0 || h <= 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            return new CameraPosition(bounds.getCenter(), clamp(fitZoom(w - 2 * padding, h - 2 * padding)));
        }
        return new CameraPosition(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : clamp(zoom));
    }

    /** Largest Web Mercator zoom (256 px world at zoom 0) at which the bounds fit in w by h px. */
    private float fitZoom(int w, int h) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360;
        double fx = lngSpan / 360;
        double fy = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zx = fx > 0 ? log2(Math.max(w, 1) / (256 * fx)) : MAX_ZOOM;
        double zy = fy > 0 ? log2(Math.max(h, 1) / (256 * fy)) : MAX_ZOOM;
        return (float) Math.min(zx, zy);
    }

    private static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return 0.5 * Math.log((1 + s) / (1 - s));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static float clamp(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }
}
