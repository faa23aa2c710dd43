/*
 * Builds a trip on the map. The map loads asynchronously, and onMapReady centres it on
 * GpsTracker's position at zoom 15. Each "set" button copies the map's current centre into one
 * slot of places and writes its address into the matching TextView. places, locations, names,
 * numbers and notes all share the slot index. Next requires the pickup and the first drop.
 * tripIntent then packs all three slots into extras for VehichleSelection, using "" for an unset
 * second drop.
 */
package com.eltanor;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltanor.helper.CustomSnackbar;
import com.eltanor.helper.GpsTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Home: the pickup, the first drop and an optional second drop are each set from the centre of
 * the map, with a contact and a note, then VehichleSelection takes the trip. Also opens the
 * bookings, the saved places and the profile.
 */
public class Main2Activity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {
    private GoogleMap mMap;
    GpsTracker gpsTracker;
    RelativeLayout parentView;
    // index 0 is the pickup, 1 the first drop, 2 the second drop
    LatLng[] places = new LatLng[3];
    TextView[] locations = new TextView[3];
    /**
     * Parallel to places and locations: index i holds slot i's contact name, number and note.
     */
    EditText[] names = new EditText[3], numbers = new EditText[3], notes = new EditText[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        parentView = (RelativeLayout) findViewById(R.id.r_parent);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // mMap stays null until onMapReady runs, and setPlace does nothing before then.
        mapFragment.getMapAsync(this);
        gpsTracker = new GpsTracker(this, this);
        // Each row lists one slot's address view, name, number and note, in slot order 0 to 2. The
        // loop below depends on that column order.
        int[][] ids = {
                {R.id.txt_pickup, R.id.edt_pickup_name, R.id.edt_pickup_num, R.id.edt_pickup_note},
                {R.id.txt_drop1, R.id.edt_drop1_name, R.id.edt_drop1_num, R.id.edt_drop1_note},
                {R.id.txt_drop2, R.id.edt_drop2_name, R.id.edt_drop2_num, R.id.edt_drop2_note}};
        for (int i = 0; i < 3; i++) {
            locations[i] = (TextView) findViewById(ids[i][0]);
            names[i] = (EditText) findViewById(ids[i][1]);
            numbers[i] = (EditText) findViewById(ids[i][2]);
            notes[i] = (EditText) findViewById(ids[i][3]);
        }
        for (int id : new int[]{R.id.btn_set_pickup, R.id.btn_set_drop1, R.id.btn_set_drop2, R.id.btn_next,
                R.id.btn_bookings, R.id.btn_saved_places, R.id.btn_profile}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The camera moves once, when the map is ready; later GPS readings do not move it.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()), 15));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_pickup:
                setPlace(0);
                break;
            case R.id.btn_set_drop1:
                setPlace(1);
                break;
            case R.id.btn_set_drop2:
                setPlace(2);
                break;
            case R.id.btn_next:
                // Only slots 0 and 1 are required; the second drop may stay null.
                if (places[0] == null || places[1] == null) {
                    new CustomSnackbar().voidShowNormalSnackbar(parentView, getResources().getString(R.string.missing_field));
                } else {
                    startActivity(tripIntent());
                }
                break;
            case R.id.btn_bookings:
                startActivity(new Intent(this, Booking_history.class));
                break;
            case R.id.btn_saved_places:
                startActivity(new Intent(this, Saved_places.class));
                break;
            case R.id.btn_profile:
                startActivity(new Intent(this, EditProfile.class));
                break;
        }
    }

    /**
     * Takes the map's centre for the slot, with its address line, or its coordinates when the
     * geocoder finds none.
     */
    private void setPlace(int index) {
        if (mMap == null) {
            return;
        }
        // The place is the camera centre, not the GPS position, so the user pans the map to choose
        // it.
        LatLng target = mMap.getCameraPosition().target;
        places[index] = target;
        // Coordinate fallback: latitude 10.0 and longitude 20.5 give "10.0,20.5".
        String address = target.latitude + "," + target.longitude;
        try {
            // Asks for at most one result. An IOException leaves the coordinate text in place.
            List<Address> found = new Geocoder(this).getFromLocation(target.latitude, target.longitude, 1);
            // Both the list and its first address line may be missing; either case keeps the
            // coordinates.
            if (found != null && found.size() > 0 && found.get(0).getAddressLine(0) != null) {
                address = found.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        locations[index].setText(address);
    }

    private Intent tripIntent() {
        Intent intent = new Intent(this, VehichleSelection.class);
        // "current_lat_long" is built from slot 0, the chosen pickup, not the device position.
        intent.putExtra("current_lat_long", latLong(0));
        intent.putExtra("pickup_lat", String.valueOf(places[0].latitude));
        intent.putExtra("pickup_long", String.valueOf(places[0].longitude));
        intent.putExtra("pickup_location", locations[0].getText().toString());
        intent.putExtra("pickup_contact_name", names[0].getText().toString());
        intent.putExtra("pickup_contact_num", numbers[0].getText().toString());
        intent.putExtra("pickup_note", notes[0].getText().toString());
        intent.putExtra("drop_location_lat_long1", latLong(1));
        intent.putExtra("drop_ist_location", locations[1].getText().toString());
        intent.putExtra("drop_ist_contact_name", names[1].getText().toString());
        intent.putExtra("drop_ist_contact_num", numbers[1].getText().toString());
        intent.putExtra("drop_ist_pickup_note", notes[1].getText().toString());
        intent.putExtra("ist_droplat", String.valueOf(places[1].latitude));
        intent.putExtra("ist_droplon", String.valueOf(places[1].longitude));
        intent.putExtra("drop_location_lat_long2", latLong(2));
        intent.putExtra("drop_second_location", locations[2].getText().toString());
        intent.putExtra("drop_second_contact_name", names[2].getText().toString());
        intent.putExtra("drop_second_contact_num", numbers[2].getText().toString());
        intent.putExtra("drop_second_note", notes[2].getText().toString());
        // Guarded because slot 2 may be null. Slots 0 and 1 are non-null here, because onClick
        // checks them before calling tripIntent.
        intent.putExtra("second_drop_lat", places[2] == null ? "" : String.valueOf(places[2].latitude));
        intent.putExtra("second_drop_lon", places[2] == null ? "" : String.valueOf(places[2].longitude));
        return intent;
    }

    /**
     * "lat,lng" of a slot, "" for an empty one.
     */
    private String latLong(int index) {
        // Example: latitude 10.0 and longitude 20.5 give "10.0,20.5".
        return places[index] == null ? "" : places[index].latitude + "," + places[index].longitude;
    }
}
