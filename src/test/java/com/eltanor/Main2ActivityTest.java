/*
 * Exercises the home map screen. start grants fine location, feeds in a simulated GPS fix, builds
 * the activity and waits until the map camera is centred on that fix. set moves the camera and
 * then taps a set button, so each pickup or drop point is whatever the camera target is at the
 * moment of the tap. The tests then read the extras of the intent that opens vehicle selection.
 * The FoundGeocoder shadow is switched on per test through Config, so location texts can be
 * compared with and without a geocoded address.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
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

public class Main2ActivityTest extends BackendTest {
    /**
     * Filled by start or built directly by a test. map is filled only inside start, through
     * getMapAsync.
     */
    Main2Activity activity;
    GoogleMap map;

    /** A geocoder that finds one address for every point. */
    @Implements(Geocoder.class)
    public static class FoundGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "12 Street 51, Phnom Penh");
            return Collections.singletonList(address);
        }
    }

    void start() throws Exception {
        // The permission is granted and the fix simulated before the activity is built, so the
        // screen can centre on 11.556, 104.928 as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(11.556);
        here.setLongitude(104.928);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // The latitude is compared exactly and the longitude with a delta of 0, so the map must
        // sit precisely on the simulated fix.
        waitFor(() -> map != null && map.getCameraPosition().target.latitude == 11.556);
        assertEquals(104.928, map.getCameraPosition().target.longitude, 0);
    }

    /**
     * The camera moves first and the click comes second, because the tests expect the point set by
     * the button to be the new camera target.
     */
    void set(int button, double lat, double lng) {
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        activity.findViewById(button).performClick();
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void pickupAndDropFromTheMapGoOnToVehicles() throws Exception {
        start();
        set(R.id.btn_set_pickup, 11.56, 104.92);
        type(R.id.edt_pickup_name, "Dara");
        type(R.id.edt_pickup_num, "12000999");
        type(R.id.edt_pickup_note, "gate 2");
        set(R.id.btn_set_drop1, 11.57, 104.93);
        type(R.id.edt_drop1_name, "Sokha");
        type(R.id.edt_drop1_num, "12000888");
        type(R.id.edt_drop1_note, "call first");
        // Next is tapped with the pickup and first drop placed from the map, and with their names,
        // numbers and notes typed.
        activity.findViewById(R.id.btn_next).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VehichleSelection.class.getName(), next.getComponent().getClassName());
        // Without a geocoder address, the location extras are the plain "lat,lng" text, for
        // example "11.56,104.92" for the pickup.
        assertEquals("11.56,104.92", next.getStringExtra("current_lat_long"));
        assertEquals("11.56", next.getStringExtra("pickup_lat"));
        assertEquals("104.92", next.getStringExtra("pickup_long"));
        assertEquals("11.56,104.92", next.getStringExtra("pickup_location"));
        assertEquals("Dara", next.getStringExtra("pickup_contact_name"));
        assertEquals("12000999", next.getStringExtra("pickup_contact_num"));
        assertEquals("gate 2", next.getStringExtra("pickup_note"));
        assertEquals("11.57,104.93", next.getStringExtra("drop_location_lat_long1"));
        assertEquals("11.57,104.93", next.getStringExtra("drop_ist_location"));
        assertEquals("Sokha", next.getStringExtra("drop_ist_contact_name"));
        assertEquals("12000888", next.getStringExtra("drop_ist_contact_num"));
        assertEquals("call first", next.getStringExtra("drop_ist_pickup_note"));
        assertEquals("11.57", next.getStringExtra("ist_droplat"));
        assertEquals("104.93", next.getStringExtra("ist_droplon"));
        // The second drop was never set, so its location and latitude extras are empty strings.
        assertEquals("", next.getStringExtra("drop_location_lat_long2"));
        assertEquals("", next.getStringExtra("second_drop_lat"));
    }

    @Test
    @Config(shadows = FoundGeocoder.class)
    public void nextNeedsDrop1AndTakesTheGeocodersAddressAndASecondDrop() throws Exception {
        start();
        set(R.id.btn_set_pickup, 11.56, 104.92);
        // With only the pickup set, Next is refused with the missing-field snackbar and no screen
        // starts, so the first drop is required.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(activity.getString(R.string.missing_field), snackbar(activity));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        set(R.id.btn_set_drop1, 11.57, 104.93);
        set(R.id.btn_set_drop2, 11.58, 104.94);
        type(R.id.edt_drop2_name, "Vanna");
        activity.findViewById(R.id.btn_next).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // Under FoundGeocoder, the location texts become the address line. The lat,lng extras keep
        // the coordinates, for example "11.58,104.94" for the second drop.
        assertEquals("12 Street 51, Phnom Penh", next.getStringExtra("pickup_location"));
        assertEquals("11.58,104.94", next.getStringExtra("drop_location_lat_long2"));
        assertEquals("12 Street 51, Phnom Penh", next.getStringExtra("drop_second_location"));
        assertEquals("Vanna", next.getStringExtra("drop_second_contact_name"));
        assertEquals("11.58", next.getStringExtra("second_drop_lat"));
        assertEquals("104.94", next.getStringExtra("second_drop_lon"));
    }

    @Test
    public void menuButtonsOpenBookingsSavedPlacesAndProfile() throws Exception {
        // Built without start, so no location permission or fix is set up; the menu buttons are
        // expected to open their screens anyway.
        activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // The arrays are parallel: buttons[i] must open screens[i]. getNextStartedActivity
        // consumes each intent, so every pass sees only the one its own click started.
        int[] buttons = {R.id.btn_bookings, R.id.btn_saved_places, R.id.btn_profile};
        Class<?>[] screens = {Booking_history.class, Saved_places.class, EditProfile.class};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
