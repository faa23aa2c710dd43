/*
 * Checks that CancelRide_page opens with exactly one marker at (-34, 151) and the camera centred
 * on it. Also holds the map helper that Book_detailsTest uses.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CancelRide_pageTest extends BackendTest {

    /** The screen's map, once the fragment has handed it over. */
    static GoogleMap map(FragmentActivity activity) {
        // A one-element array lets the callback store the map, because a lambda cannot assign a
        // local variable. Idling the looper runs the posted callback, and the result is null if
        // the fragment still has not delivered a map.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void opensWithItsOneMarker() {
        GoogleMap map = map(Robolectric.buildActivity(CancelRide_page.class).setup().get());

        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(-34, 151), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(-34, 151), map.getCameraPosition().target);
    }
}
