// Stand-in for the Google Maps SDK class of the same name (the real maps 17 is androidx-based and renders through Google Play services, which no machine here has).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps markers, polylines and camera state in memory; nothing is drawn. The camera starts at
 * 0,0 with zoom 2 (the minimum; zoom is clamped to 2..21).
 */
public final class GoogleMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final SupportMapFragment fragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private boolean myLocationEnabled;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes all markers and polylines; the camera stays where it is. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** Applies the update and calls the camera-idle listener straight away. */
    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
        OnCameraIdleListener listener = cameraIdleListener;
        if (listener != null) listener.onCameraIdle();
    }

    /**
     * Applies the update at once (there is no animation) and posts the camera-idle call to the
     * main looper; the listener set when that post runs is the one called.
     */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
        mainHandler.post(new Runnable() {
            @Override public void run() {
                OnCameraIdleListener listener = cameraIdleListener;
                if (listener != null) listener.onCameraIdle();
            }
        });
    }

    private void applyCamera(CameraUpdate update) {
        View view = fragment == null ? null : fragment.getView();
        camera = update.apply(camera, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
    }

    public CameraPosition getCameraPosition() { return camera; }
    public UiSettings getUiSettings() { return uiSettings; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }

    /** Test-facing: the markers now on the map, oldest first (an unmodifiable snapshot). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Test-facing: the polylines now on the map, oldest first (an unmodifiable snapshot). */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }
}
