// Stand-in for the Google Maps SDK class of the same name (the real maps 17 is androidx-based and renders through Google Play services, which no machine here has).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A polyline on a GoogleMap; GoogleMap.addPolyline makes these. remove() takes it off the map. */
public final class Polyline {
    private final Collection<? super Polyline> owner;
    private List<LatLng> points;
    private float width, zIndex;
    private int color;
    private boolean geodesic, visible = true;

    /** Stand-in plumbing for GoogleMap.addPolyline: {@code owner} is the map's polyline list. */
    public Polyline(PolylineOptions options, Collection<? super Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        zIndex = options.getZIndex();
        color = options.getColor();
        geodesic = options.isGeodesic();
    }

    /** Returns a new mutable copy; changing it does not change the line until setPoints. */
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public boolean isGeodesic() { return geodesic; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public void remove() {
        owner.remove(this);
    }
}
