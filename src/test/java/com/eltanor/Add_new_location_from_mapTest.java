/*
 * Robolectric tests of the Add_new_location_from_map screen, using waitFor from BackendTest to
 * wait on its background work. They check three cases: confirming stores the reverse-geocoded
 * address of the map centre under "newlocation" and finishes; panning without location permission
 * still yields an address; and the back arrow finishes without storing anything. CentreGeocoder
 * replaces Geocoder so that an address line is just the queried coordinates, which lets each test
 * predict the stored text.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Config(shadows = Add_new_location_from_mapTest.CentreGeocoder.class)
public class Add_new_location_from_mapTest extends BackendTest {

    /**
     * Reverse geocoding names the point asked for ("lat,lng"). The screen makes a new Geocoder at
     * each camera stop, so ShadowGeocoder.setFromLocation (per instance) cannot reach it.
     */
    @Implements(Geocoder.class)
    public static class CentreGeocoder {
        /**
         * Whether the latest lookup ran on the main looper; volatile since it may be written on
         * another thread and read on the test thread.
         */
        static volatile boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            Address address = new Address(Locale.US);
            // A lookup at 11.5,104.9 gives the line "11.5,104.9", the exact text the tests expect
            // in preferences.
            address.setAddressLine(0, latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    static Add_new_location_from_map open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted and a GPS fix at 11.5,104.9 is simulated before setup, so the
        // screen can centre on it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(11.5);
        here.setLongitude(104.9);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Add_new_location_from_map activity = Robolectric.buildActivity(Add_new_location_from_map.class).setup().get();
        // Runs posted main-thread work, then waits until locality is set, the sign that a
        // geocoding result has arrived.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> activity.locality != null);
        return activity;
    }

    @Test
    public void confirmStoresTheAddressOfTheMapCentre() throws Exception {
        Add_new_location_from_map activity = open();

        activity.findViewById(R.id.btn_confirm).performClick();

        // The reverse lookup must run off the main thread.
        assertFalse(CentreGeocoder.onMainThread);
        assertTrue(activity.isFinishing());
        assertEquals("11.5,104.9", activity.getSharedPreferences("newlocation", Context.MODE_PRIVATE).getString("location", ""));
    }

    @Test
    public void withoutLocationPermissionAPanStillGivesTheAddress() throws Exception {
        // No permission is granted and no fix simulated, so the address can come only from the
        // camera move below.
        Add_new_location_from_map activity = Robolectric.buildActivity(Add_new_location_from_map.class).setup().get();

        // Moving the camera to 11.6,104.8 makes CentreGeocoder produce "11.6,104.8" as the
        // address.
        CancelRide_pageTest.map(activity).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(11.6, 104.8)));
        waitFor(() -> activity.locality != null);
        activity.findViewById(R.id.btn_confirm).performClick();

        assertEquals("11.6,104.8", activity.getSharedPreferences("newlocation", Context.MODE_PRIVATE).getString("location", ""));
    }

    @Test
    public void backArrowLeavesWithoutStoring() throws Exception {
        Add_new_location_from_map activity = open();

        activity.findViewById(R.id.back).performClick();

        assertTrue(activity.isFinishing());
        // contains is used rather than the empty-string default, so even an empty stored value
        // would fail.
        assertFalse(activity.getSharedPreferences("newlocation", Context.MODE_PRIVATE).contains("location"));
    }
}
