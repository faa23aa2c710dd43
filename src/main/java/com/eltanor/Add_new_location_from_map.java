/*
 * Lets the user pan a map and keeps the address found for the map centre, saving it when the
 * confirm button is pressed. onCreate sets the language code in Config, reads a starting position
 * from GpsTracker and builds the camera-idle listener. onMapReady attaches that listener and, when
 * location permission is granted, moves the camera to the starting position. Each time the camera
 * settles, the centre is reverse geocoded on a background thread into locality and country.
 * Confirming sets tag to 1, so onBackPressed writes locality to the "newlocation" preferences
 * before the screen closes. While the screen is started, a local "MyData" broadcast of type
 * SESSION_EXPIRED runs a logout request, and a true status returns the user to the welcome screen.
 */
package com.eltanor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.eltanor.helper.AppUtils;
import com.eltanor.helper.GpsTracker;
import com.eltanor.helper.Preferences;
import com.eltanor.utils.Config;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Add_new_location_from_map extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    /**
     * Starting position for the camera. It stays 0,0 when GpsTracker cannot get a location or its
     * constructor throws NullPointerException, and onMapReady then centres on 0,0.
     */
    double dcurrent_lat, dcurrent_lon;
    GpsTracker gpsTracker;
    Context mContext;
    ImageView marker_img, back;
    List<Address> addresses;
    private GoogleMap.OnCameraIdleListener onCameraIdleListener;
    /**
     * locality and country are written only by the geocoder thread. locality is the value that
     * onBackPressed saves.
     */
    String locality, country, address, type, type_drop = "";
    Button next;
    /**
     * Set to 1 only by the confirm button. The back arrow and the system back button leave it at
     * 0, so they close the screen without saving.
     */
    int tag = 0;
    Preferences preferences;
    boolean isLangCambodian = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_location_from_map);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //light status bar
// Obtain the SupportMapFragment and get notified when the map is ready to be used.
        marker_img = (ImageView) findViewById(R.id.marker_location);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(Add_new_location_from_map.this);
        back = (ImageView) findViewById(R.id.back);
        next = (Button) findViewById(R.id.btn_confirm);
        preferences = new Preferences(Add_new_location_from_map.this);
        isLangCambodian = AppUtils.isLangCambodian(this);
        // Config.lang is static, so the value set here also holds for other screens. It is sent as
        // langC in the logout request.
        if (isLangCambodian) {
            Config.lang= "km-KH";
        } else {
            Config.lang="en";
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before onBackPressed runs, because that method checks the flag to
                // decide whether to save.
                tag = 1;
                Add_new_location_from_map.this.onBackPressed();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mContext = this;
        // A NullPointerException from GpsTracker is caught, so the screen still opens with the
        // coordinates at 0,0.
        try {
            gpsTracker = new GpsTracker(mContext, Add_new_location_from_map.this);
            if (gpsTracker.canGetLocation()) {
                dcurrent_lat = gpsTracker.getLatitude();
                dcurrent_lon = gpsTracker.getLongitude();
                Log.e("Your Location", "latitude:" + gpsTracker.getLatitude() + ", longitude: " + gpsTracker.getLongitude());
            } else {
                Log.e("problem", "problem");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Builds the listener here so that onMapReady has it ready to attach.
        configureCameraIdle();
    }

    private void configureCameraIdle() {
        onCameraIdleListener = new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                // The camera target is what gets reverse geocoded, not the device position, so the
                // address follows the centre of the map as the user pans. The lookup may go to the
                // network, so it runs off the UI thread.
                LatLng latLng = mMap.getCameraPosition().target;
                Geocoder geocoder = new Geocoder(Add_new_location_from_map.this);

                // locality keeps its previous value until this lookup finishes. It is null before
                // the first successful lookup.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<Address> addresslocation = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                            // A null or empty result, like an IOException, leaves locality and
                            // country unchanged.
                            if (addresslocation != null && addresslocation.size() > 0) {
                                locality = addresslocation.get(0).getAddressLine(0);
                                country = addresslocation.get(0).getCountryName();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }

        };
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng currentlatlng = new LatLng(dcurrent_lat, dcurrent_lon);
        mMap.setOnCameraIdleListener(onCameraIdleListener);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission the method stops here, with no camera move. The
            // idle listener is already set, so the address follows the user's first pan.
            return;
        }
        // The map cannot be rotated, but the user's location layer is shown.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.setMyLocationEnabled(true);
        // The camera moves to the GPS position at once, and the zoom to level 15 then runs as a
        // separate animated step.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currentlatlng));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

    }

    @Override
    public void onBackPressed() {
        if (tag == 1) {
            // Saves the address under key "location" in the "newlocation" file. If no lookup has
            // succeeded yet, the value written is null.
            SharedPreferences sharedPreferences = getSharedPreferences("newlocation", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("location", locality);
            editor.apply();
        }
        super.onBackPressed();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so session broadcasts are handled only
        // while the screen is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("MyData"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extras bundle or a null type raises an exception that the catch absorbs,
            // so the broadcast is ignored.
            try {
                Bundle bundle = intent.getExtras();
                String message = bundle.getString("type");
                Log.e("firebase_result", message);
                if (message.equalsIgnoreCase("SESSION_EXPIRED")) {
                    new Logout().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public class Logout extends AsyncTask<String, Void, String> {
        String JsonData = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Connect, write and read each allow up to five minutes.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .build();
            String url = Config.Logout;
            AppUtils.Message(url);
            // The stored session_id is sent twice, once as session_user_id and once as user_id.
            FormBody formBody = new FormBody.Builder()
                    .add("session_user_id", preferences.getStringPreference(Add_new_location_from_map.this, "session_id"))
                    .add("session_unique_uuid", preferences.getStringPreference(Add_new_location_from_map.this, "uid"))
                    .add("user_id", preferences.getStringPreference(Add_new_location_from_map.this, "session_id"))
                    .add("langC", Config.lang)
                    .build();
            Request request = new Request.Builder().url(url).method("POST", formBody).build();
            try {
                Response response = client.newCall(request).execute();
                // On any failure JsonData stays "" and that empty string is returned.
                JsonData = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return JsonData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            AppUtils.Message("Logout " + result);

            try {
                // An empty or non-JSON reply throws a JSONException, which is caught, so the
                // screen stays open. Only a status of "true", in any letter case, leads to the
                // welcome screen.
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.optString("status");
                if (status.equalsIgnoreCase("true")) {
                    Intent intent = new Intent(Add_new_location_from_map.this, WelcomeSliderSreen.class);
                    startActivity(intent);
                    finish();
                    // Clears the stored uid after the welcome screen is started and this screen is
                    // finished.
                    preferences.clearUid();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
