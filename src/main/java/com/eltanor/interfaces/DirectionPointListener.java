package com.eltanor.interfaces;

import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Receives a finished route as polyline options, ready to draw.
 */
public interface DirectionPointListener {
    /**
     * @param polyLine Details of a path to draw on map
     */
    void onPath(PolylineOptions polyLine);
}
