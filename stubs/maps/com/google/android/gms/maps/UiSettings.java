// Stand-in for the Google Maps SDK class of the same name (the real maps 17 is androidx-based and renders through Google Play services, which no machine here has).
package com.google.android.gms.maps;

/** Gesture flags of a GoogleMap; nothing reads them except tests. */
public final class UiSettings {
    private boolean rotateGestures = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
}
