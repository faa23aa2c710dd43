/*
 * Shows the details of one booking, named by the order_id intent extra, and marks its drop points
 * on a map. onCreate clears the "Location" and "timer" preferences, sets the language code,
 * requests the map and starts GetBookingDetails. That task posts order_id and the session values,
 * fills the text views from the reply, collects drop_points and calls setupMap. The map and the
 * reply can arrive in either order, so both onMapReady and the reply call setupMap, which draws
 * only once mMap is set and drop_points is not empty. The done button opens Main2Activity and
 * finishes this screen. A local SESSION_EXPIRED broadcast runs the same logout flow as the map
 * picker screen.
 */
package com.eltanor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.eltanor.helper.AppUtils;
import com.eltanor.helper.GpsTracker;
import com.eltanor.helper.Preferences;
import com.eltanor.utils.Config;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book_details extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    double dcurrent_lat, dcurrent_lon;
    GpsTracker gpsTracker;
    Context mContext;
    private View mCustomMarkerView;
    private ImageView mMarkerImageView;
    SharedPreferences.Editor timer_editor;
    /**
     * Both files are emptied in onCreate each time this screen opens.
     */
    SharedPreferences timer_pref, location_pref;
    SharedPreferences.Editor editor;
    String str_order_id;
    Button done;
    /**
     * Holds one or two drop coordinates, added by GetBookingDetails and read by setupMap.
     */
    ArrayList<LatLng> drop_points = new ArrayList<>();
    private LatLngBounds.Builder builder;
    private LatLngBounds bounds;
    RelativeLayout r2;
    TextView duration, drop_location, pickup_location, second_drop_location, date_time, total, vehicle_name, dotted_text, distance, total_fare, grand_total, total_km, promo;
    ImageView vehicle_image;
    Preferences preferences;
    /**
     * Created in the GetBookingDetails constructor, shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    ProgressDialog progressDialog;
    boolean isLangCambodian = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_details);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //light status bar
        isLangCambodian = AppUtils.isLangCambodian(this);
        if (isLangCambodian) {
            Config.lang= "km-KH";
        } else {
            Config.lang="en";
        }

        duration = (TextView) findViewById(R.id.txthr);
        location_pref = getSharedPreferences("Location", MODE_PRIVATE);
        editor = location_pref.edit();
        // Empties the "Location" preferences file, and editor stays bound to that file.
        editor.clear().apply();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(Book_details.this);
        str_order_id = getIntent().getStringExtra("order_id");
        preferences = new Preferences(Book_details.this);
        // The view is inflated with a null parent, so it is not attached to the screen layout.
        mCustomMarkerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_custom_marker, null);
        mMarkerImageView = (ImageView) mCustomMarkerView.findViewById(R.id.profile_image);
        mContext = this;
        timer_pref = getSharedPreferences("timer", MODE_PRIVATE);
        timer_editor = timer_pref.edit();
        // The "timer" preferences file is emptied on every open as well.
        timer_editor.clear().apply();
        done = (Button) findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the start means pressing back on Main2Activity does not come
                // back to this booking.
                Intent intent = new Intent(Book_details.this, Main2Activity.class);
                startActivity(intent);
                finish();
            }
        });
        initViews();
        // The GPS position is stored only in dcurrent_lat and dcurrent_lon, and map drawing uses
        // drop_points instead. Without a location both stay 0.
        try {
            gpsTracker = new GpsTracker(mContext, Book_details.this);
            if (gpsTracker.canGetLocation()) {
                dcurrent_lat = gpsTracker.getLatitude();
                dcurrent_lon = gpsTracker.getLongitude();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Started once for each onCreate. Its constructor runs here on the UI thread and creates
        // progressDialog before onPreExecute shows it.
        new GetBookingDetails().execute();
    }

    private void initViews() {
        dotted_text = (TextView) findViewById(R.id.dotted_text);
        second_drop_location = (TextView) findViewById(R.id.drop2);
        r2 = (RelativeLayout) findViewById(R.id.rdrop2);
        vehicle_image = (ImageView) findViewById(R.id.vehicle_image);
        vehicle_name = (TextView) findViewById(R.id.vehicle_name);
        date_time = (TextView) findViewById(R.id.date);
        pickup_location = (TextView) findViewById(R.id.pickup);
        drop_location = (TextView) findViewById(R.id.drop1);
        total = (TextView) findViewById(R.id.khr);
        grand_total = (TextView) findViewById(R.id.txt_grand_total);
        distance = (TextView) findViewById(R.id.txt_distance);
        total_km = (TextView) findViewById(R.id.txt_km);
        total_fare = (TextView) findViewById(R.id.txt_total_fare);
        promo = (TextView) findViewById(R.id.txt_promodiscount);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the map and draws whatever booking data has already been parsed; a reply that
        // comes later draws through setupMap itself.
        mMap = googleMap;
        setupMap();
    }

    /**
     * Draws the collected drop points and fits the camera around them. Only the first two entries
     * get markers, pin1 and then pin2, and an empty list draws nothing. Before onMapReady there is
     * no map, so it draws nothing and onMapReady calls it again.
     */
    public void setupMap() {
        if (drop_points.size() > 0 && mMap != null) {

            // A fresh builder on each call keeps the bounds to the points drawn in that call.
            builder = new LatLngBounds.Builder();

            // Only indexes 0 and 1 are handled, so any further entries would get no marker and
            // would not widen the bounds.
            for (int i = 0; i < drop_points.size(); i++) {
                if (i == 0) {
                    MarkerOptions startMarkerOptions = new MarkerOptions();
                    startMarkerOptions.position(drop_points.get(0))
                            .title("")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin1));
                    mMap.addMarker(startMarkerOptions);
                    builder.include(startMarkerOptions.getPosition());
                }
                if (i==1) {
                    MarkerOptions endMarkerOptions = new MarkerOptions();
                    endMarkerOptions.position(drop_points.get(1))
                            .title("")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin2));
                    mMap.addMarker(endMarkerOptions);
                    builder.include(endMarkerOptions.getPosition());
                }
            }
            bounds = builder.build();
            // This form takes the map area size as given, 50 by 50 pixels with 5 pixels of
            // padding, instead of measuring the map view. It can therefore be used before the map
            // has been laid out.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50, 50, 5);
            mMap.moveCamera(cu);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so SESSION_EXPIRED is handled only while the screen
        // is started.
        LocalBroadcastManager.getInstance(Book_details.this).registerReceiver(mMessageReceiver,
                new IntentFilter("MyData"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(Book_details.this).unregisterReceiver(mMessageReceiver);
    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing bundle or a null type raises an exception that the catch absorbs, so the
            // broadcast is ignored.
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
            // Five-minute connect, write and read timeouts, unlike the default client used by
            // GetBookingDetails.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .build();
            String url = Config.Logout;
            AppUtils.Message(url);
            // The stored session_id is sent both as session_user_id and as user_id.
            FormBody formBody = new FormBody.Builder()
                    .add("session_user_id", preferences.getStringPreference(Book_details.this, "session_id"))
                    .add("session_unique_uuid", preferences.getStringPreference(Book_details.this, "uid"))
                    .add("user_id", preferences.getStringPreference(Book_details.this, "session_id"))
                    .add("langC", Config.lang)
                    .build();
            Request request = new Request.Builder().url(url).method("POST", formBody).build();
            try {
                Response response = client.newCall(request).execute();
                // If the call fails, JsonData stays "" and onPostExecute receives the empty
                // string.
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
                // An empty reply throws a JSONException here, which is caught, so nothing happens.
                // Only a "true" status in any letter case logs the user out.
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.optString("status");
                if (status.equalsIgnoreCase("true")) {
                    Intent intent = new Intent(Book_details.this, WelcomeSliderSreen.class);
                    startActivity(intent);
                    finish();
                    preferences.clearUid();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public class GetBookingDetails extends AsyncTask<String, Void, String> {
        String jsonData = "";

        public GetBookingDetails() {

            // The dialog needs the activity as its context, and it is built where the task is
            // constructed.
            progressDialog = new ProgressDialog(Book_details.this);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();
            // Touches outside the dialog do not close it while the request runs.
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // Uses OkHttp's default timeouts.
            OkHttpClient client = new OkHttpClient();
            String url = Config.Order_details;
            AppUtils.Message(url);
            FormBody formBody = new FormBody.Builder()
                    .add("session_unique_uuid", preferences.getStringPreference(Book_details.this, "uid"))
                    .add("langC", Config.lang)
                    .add("session_user_id", preferences.getStringPreference(Book_details.this, "session_id"))
                    .add("order_id", getIntent().getStringExtra("order_id"))
                    .build();
            Request request = new Request.Builder().url(url).method("POST", formBody).build();
            try {
                Response response = client.newCall(request).execute();
                jsonData = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A screen left while the request ran has no window to close the dialog in.
            if (isDestroyed()) return;
            progressDialog.dismiss();
            // An empty reply shows the toast, and then new JSONObject("") throws a JSONException
            // into the catch below, so no view is filled.
            if (result.isEmpty()) Toast.makeText(Book_details.this, R.string.no_network, Toast.LENGTH_SHORT).show();
            try {
                JSONObject jsonObject = new JSONObject(result);
                AppUtils.Message("booking_details:"+result);
                // Every view update and setupMap call happens only when the status is "true".
                if (jsonObject.optString("status").equalsIgnoreCase("true")) {
                    JSONObject object = jsonObject.optJSONObject("data");
                    // Read here but used further down, for the vehicle name and the logo.
                    JSONObject vehicle_type = object.optJSONObject("vehicles_type");
                    pickup_location.setText(object.optString("location"));

                    JSONArray dropping_location = object.optJSONArray("dropping_locations");
                    // The first drop location is always shown. The second row and its dotted
                    // separator appear only when exactly two locations come back.
                    JSONObject obj_drop1 = dropping_location.optJSONObject(0);
                    drop_location.setText(obj_drop1.optString("location"));
                    if (dropping_location.length() == 2) {
                        JSONObject obj_drop2 = dropping_location.optJSONObject(1);
                        dotted_text.setVisibility(View.VISIBLE);
                        r2.setVisibility(View.VISIBLE);
                        second_drop_location.setText(obj_drop2.optString("location"));
                    } else {
                        dotted_text.setVisibility(View.GONE);
                        r2.setVisibility(View.GONE);
                    }
                    // Coordinates are only collected for one or two drop locations. Any other
                    // count leaves drop_points empty, so setupMap draws nothing. The pickup point is
                    // never added to the map.
                    if(dropping_location.length()==1)
                    {
                        JSONObject object_drop = dropping_location.optJSONObject(0);
                        // A missing latitude or longitude gives "", and Double.parseDouble throws
                        // NumberFormatException. That skips every later fill, including setupMap.
                        drop_points.add(new LatLng(Double.parseDouble(object_drop.optString("latitude")), Double.parseDouble(object_drop.optString("longitude"))));
                    }
                    if (dropping_location.length()==2) {
                        JSONObject obj_drop1_latlng = dropping_location.optJSONObject(0);
                        JSONObject obj_drop2_latlng = dropping_location.optJSONObject(1);
                        drop_points.add(new LatLng(Double.parseDouble(obj_drop1_latlng.optString("latitude")), Double.parseDouble(obj_drop1_latlng.optString("longitude"))));
                        drop_points.add(new LatLng(Double.parseDouble(obj_drop2_latlng.optString("latitude")), Double.parseDouble(obj_drop2_latlng.optString("longitude"))));
                    }
                    // The same distance string, with " Km" appended, goes into both distance
                    // views.
                    distance.setText(object.optString("distance") + " Km");
                    total_km.setText(object.optString("distance") + " Km");
                    JSONObject obj = object.optJSONObject("converted_price");
                    // The converted amount and currency go into three views, and the promo
                    // discount always shows 0 in that currency.
                    total_fare.setText(obj.optString("convertedAmount") + " " + obj.optString("currency"));
                    grand_total.setText(obj.optString("convertedAmount") + " " + obj.optString("currency"));
                    total.setText(obj.optString("convertedAmount") + " " + obj.optString("currency"));
                    promo.setText("0" + " " + obj.optString("currency"));
                    vehicle_name.setText(vehicle_type.optString("vehicle_type_name"));
                    // total_time_taken is in seconds; split it into hours, minutes and seconds
                    int time = Integer.parseInt(object.optString("total_time_taken"));
                    // For example, 3725 seconds gives hours = 1, then 125 left, minutes = 2,
                    // seconds = 5, which shows " 1 hrs 2 mins 5 sec". A value of 3600 shows " 1
                    // hrs 0 sec".
                    int hours = time / 3600;
                    time = time - hours * 3600;
                    int minutes = time / 60;
                    time = time - minutes * 60;
                    int seconds = time;
                    String value = "";
                    if(hours!=0)
                    {
                        value = value+" "+hours+" hrs";
                    }
                    if(minutes!=0)
                    {
                        value = value+" "+minutes+" mins";
                    }
                    // Both branches append the same text, so seconds appear in the result even
                    // when they are 0. Each part starts with a space, so the text begins with one.
                    if(seconds==0)
                    {
                        value = value+" "+seconds+" sec";
                    }
                    else
                    {
                        value = value+" "+seconds+" sec";
                    }
                    duration.setText(value);

                    // Glide loads the vehicle_logo URL into vehicle_image.
                    Glide.with(Book_details.this).load(vehicle_type.optString("vehicle_logo")).into(vehicle_image);
                    // Draws the parsed drop points if the map is ready. Otherwise onMapReady draws
                    // them when the map arrives.
                    setupMap();


                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

        }
    }
}
