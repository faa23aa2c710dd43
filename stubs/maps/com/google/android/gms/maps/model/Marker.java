// Stand-in for the Google Maps SDK class of the same name (the real maps 17 is androidx-based and renders through Google Play services, which no machine here has).
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A marker on a GoogleMap; GoogleMap.addMarker makes these. remove() takes it off the map. */
public final class Marker {
    private final Collection<? super Marker> owner;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private float anchorU, anchorV, rotation;
    private boolean flat, visible = true;

    /** Stand-in plumbing for GoogleMap.addMarker: {@code owner} is the map's marker list. */
    public Marker(MarkerOptions options, Collection<? super Marker> owner) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.owner = owner;
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        rotation = options.getRotation();
        flat = options.isFlat();
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public boolean isFlat() { return flat; }
    public void setFlat(boolean flat) { this.flat = flat; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public void remove() {
        owner.remove(this);
    }
}
