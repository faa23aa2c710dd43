/*
 * Shows the vehicle types a user can pick for a delivery route and passes the chosen one on to the
 * next screen. On creation it clears the stored vehicle choice, sets the shared request language,
 * and reads the pickup point and two drop points from the launching intent. initViews then starts
 * getDistance, and only a successful distance reply starts getVehicleList. The two requests
 * therefore run in sequence, share one progress dialog, and share the computed kilometre value.
 * The returned types fill a RecyclerView through VehicleTypeAdapter, and the confirm button only
 * moves on once the "vehicle_selection_id" preference is non-empty. A local broadcast receiver,
 * live between onStart and onStop, runs Logout when a session-expired message arrives.
 */
package com.eltanor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltanor.adapter.VehicleTypeAdapter;
import com.eltanor.helper.AppUtils;
import com.eltanor.helper.Preferences;
import com.eltanor.model.VehicleTypes;
import com.eltanor.utils.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehichleSelection extends AppCompatActivity implements View.OnClickListener {
    RecyclerView recyclerVehicle_list;
    ProgressDialog dialog;
    ImageView back;
    VehicleTypeAdapter vehicleTypeAdapter;
    VehicleTypes vehicleTypes;
    TextView total_distance;
    /**
     * Reused across loads; getVehicleList.onPostExecute clears it before parsing, so a second load
     * replaces the entries instead of appending to them.
     */
    List<VehicleTypes> vehicleTypelist = new ArrayList<>();
    /**
     * The empty defaults are overwritten in initViews with the intent extras, which are null when
     * the launching screen did not supply them.
     */
    String current_lat_long = "", drop_location_lat_long1 = "", drop_location_lat_long2 = "";
    /**
     * total_distance_m holds the server's distance in metres and tolal_km holds that value divided
     * by 1000; tolal_km is both displayed and sent as max_distance to the vehicle list request.
     */
    double total_distance_m, tolal_km;
    Preferences preferences;

    boolean isLangCambodian = false;

    Button confirm_pickup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehichle_selection);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        preferences = new Preferences(this);
        // Runs before any list loads, so whatever this clears is gone before the user makes a
        // choice on this screen.
        preferences.clearvehicleselectionpref();
        isLangCambodian = AppUtils.isLangCambodian(VehichleSelection.this);
        if (isLangCambodian) {
            // Config.lang is a static value shared with other screens, and each request built
            // below sends it as the langC form field.
            Config.lang = "km-KH";
        } else {
            Config.lang = "en";
        }
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so "MyData" broadcasts reach this
        // receiver only while the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("MyData"));
    }

    // Handles local broadcasts with the action "MyData"; logs out when the session has expired.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // If the extras or the "type" entry are missing, a NullPointerException is raised
                // by this line or the next two at the latest; the catch below logs it and the
                // broadcast is otherwise ignored.
                String firebase_result = intent.getExtras().getString("type");
                Log.e("firebase_result", firebase_result);
                // The comparison ignores case, so "session_expired" also triggers a logout.
                if (firebase_result.equalsIgnoreCase("SESSION_EXPIRED")) {
                    new Logout().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Posts the stored session identifiers to the logout endpoint. When the reply's status is
     * "true", it opens WelcomeSliderSreen and closes this screen.
     */
    public class Logout extends AsyncTask<String, Void, String> {
        String JsonData = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            // The timeouts are five minutes each for connect, write and read, while the distance
            // and vehicle list tasks use a client with default timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES) // connect timeout
                    .writeTimeout(5, TimeUnit.MINUTES) // write timeout
                    .readTimeout(5, TimeUnit.MINUTES) // read timeout
                    .build();
            String url = Config.Logout;
            AppUtils.Message(url);

            // The stored "session_id" is sent twice, as session_user_id and as user_id, while
            // "uid" goes as session_unique_uuid.
            RequestBody formBody = new FormBody.Builder()
                    .add("session_user_id", preferences.getStringPreference(VehichleSelection.this, "session_id"))
                    .add("session_unique_uuid", preferences.getStringPreference(VehichleSelection.this, "uid"))
                    .add("user_id", preferences.getStringPreference(VehichleSelection.this, "session_id"))
                    .add("langC", Config.lang)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // On a network or I/O failure JsonData stays "", and new JSONObject("") in
                // onPostExecute throws a JSONException that is caught, so the user stays on this
                // screen.
                JsonData = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return JsonData;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.Message("Logout " + s);
            try {
                JSONObject jobj = new JSONObject(s);
                String status = jobj.optString("status");
                // A status other than "true" in any case, or a missing one (optString gives ""),
                // leaves the user here with no message.
                if (status.equalsIgnoreCase("true")) {
                    Intent intent = new Intent(VehichleSelection.this, WelcomeSliderSreen.class);
                    startActivity(intent);
                    finish();
                    // finish() only schedules the activity to close, so this line still runs after
                    // it.
                    preferences.clearUid();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void initViews() {
        back = (ImageView) findViewById(R.id.back);
        recyclerVehicle_list = (RecyclerView) findViewById(R.id.recycle_vehicle_list);
        total_distance = (TextView) findViewById(R.id.total_distance);
        confirm_pickup = (Button) findViewById(R.id.btn_confirm_pickup);
        back.setOnClickListener(this);
        confirm_pickup.setOnClickListener(this);

        current_lat_long = getIntent().getStringExtra("current_lat_long");
        drop_location_lat_long1 = getIntent().getStringExtra("drop_location_lat_long1");
        drop_location_lat_long2 = getIntent().getStringExtra("drop_location_lat_long2");

        // Starts the request chain: getDistance shows the dialog, and on success it starts
        // getVehicleList, which dismisses the dialog.
        new getDistance().execute();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_confirm_pickup:
                // An empty stored id means no vehicle has been chosen since onCreate cleared the
                // selection, so the user gets a toast and stays here.
                if (preferences.getStringPreference(VehichleSelection.this, "vehicle_selection_id").equals("")) {
                    Toast.makeText(VehichleSelection.this, getResources().getString(R.string.vehicle_type_not_selected), Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("pick_lat_lon", getIntent().getStringExtra("pickup_lat") + "," + getIntent().getStringExtra("pickup_long"));
                    Log.e("drop_lat_lon", drop_location_lat_long1);
                    // Every route and contact extra is forwarded unchanged from this activity's
                    // own intent, plus the selected id from preferences; the computed distance and
                    // the vehicle list are not passed on.
                    Intent intent = new Intent(VehichleSelection.this, ParcelInfoPage.class);
                    intent.putExtra("current_lat_long", getIntent().getStringExtra("current_lat_long"));
                    intent.putExtra("pickup_lat", getIntent().getStringExtra("pickup_lat"));
                    intent.putExtra("pickup_long", getIntent().getStringExtra("pickup_long"));
                    intent.putExtra("pickup_contact_num", getIntent().getStringExtra("pickup_contact_num"));
                    intent.putExtra("pickup_note", getIntent().getStringExtra("pickup_note"));
                    intent.putExtra("pickup_contact_name", getIntent().getStringExtra("pickup_contact_name"));
                    intent.putExtra("pickup_location", getIntent().getStringExtra("pickup_location"));
                    intent.putExtra("drop_location_lat_long1", getIntent().getStringExtra("drop_location_lat_long1"));
                    intent.putExtra("drop_location_lat_long2", getIntent().getStringExtra("drop_location_lat_long2"));
                    intent.putExtra("drop_ist_location", getIntent().getStringExtra("drop_ist_location"));
                    intent.putExtra("drop_ist_contact_name", getIntent().getStringExtra("drop_ist_contact_name"));
                    intent.putExtra("drop_ist_contact_num", getIntent().getStringExtra("drop_ist_contact_num"));
                    intent.putExtra("drop_ist_pickup_note", getIntent().getStringExtra("drop_ist_pickup_note"));
                    intent.putExtra("ist_droplat", getIntent().getStringExtra("ist_droplat"));
                    intent.putExtra("ist_droplon", getIntent().getStringExtra("ist_droplon"));
                    intent.putExtra("drop_second_location", getIntent().getStringExtra("drop_second_location"));
                    intent.putExtra("drop_second_contact_name", getIntent().getStringExtra("drop_second_contact_name"));
                    intent.putExtra("drop_second_contact_num", getIntent().getStringExtra("drop_second_contact_num"));
                    intent.putExtra("drop_second_note", getIntent().getStringExtra("drop_second_note"));
                    intent.putExtra("second_drop_lat", getIntent().getStringExtra("second_drop_lat"));
                    intent.putExtra("second_drop_lon", getIntent().getStringExtra("second_drop_lon"));
                    intent.putExtra("vehicle_selection_id", preferences.getStringPreference(VehichleSelection.this, "vehicle_selection_id"));
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * CALL DISTANCE CALCULATION API
     */
    public class getDistance extends AsyncTask<String, Void, String> {
        /**
         * Returned as-is when the call fails, so onPostExecute receives "" and takes the
         * JSONException path.
         */
        String jsonData = "";

        /**
         * The dialog is stored in the activity field so that it spans both requests: it is shown
         * in this task's onPreExecute and dismissed in getVehicleList.onPostExecute, or here when
         * no distance comes back.
         */
        public getDistance() {
            dialog = new ProgressDialog(VehichleSelection.this);
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            String url = Config.distance_calculation;
            AppUtils.Message(url);
            // Stays null if building the form throws; the exception is only printed.
            RequestBody formBody = null;
            try {
                formBody = new FormBody.Builder()
                        .add("session_user_id", preferences.getStringPreference(VehichleSelection.this, "session_id"))
                        .add("session_unique_uuid", preferences.getStringPreference(VehichleSelection.this, "uid"))
                        .add("current_lat_long", current_lat_long)
                        .add("drop_location_lat_long1", drop_location_lat_long1)
                        .add("drop_location_lat_long2", drop_location_lat_long2)
                        .add("langC", Config.lang)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(url).method("POST", formBody).build();

            try {
                Response response = client.newCall(request).execute();
                jsonData = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getResources().getString(R.string.loading));
            // A touch outside the dialog does not close it, so it stays up across both requests
            // until code dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.Message("distance_response - " + s);
            JSONObject jobj;
            try {
                jobj = new JSONObject(s);
                String status = jobj.optString("status");
                if (status.equalsIgnoreCase("true")) {
                    // The server value is read as metres. For example, "12500" gives
                    // total_distance_m 12500.0 and tolal_km 12.5, and the text view shows "12.5".
                    total_distance_m = Double.parseDouble(jobj.optString("total_distance"));
                    tolal_km = total_distance_m / 1000;
                    total_distance.setText(String.valueOf(tolal_km));
                    Log.e("distance_calculated", String.valueOf(tolal_km));
                    // The dialog is left showing on purpose here, because
                    // getVehicleList.onPostExecute is where it is dismissed.
                    new getVehicleList().execute();
                } else {
                    // The vehicle list request is not started on this path, so the dialog has to
                    // be closed here with the server's msg shown instead.
                    dialog.dismiss();
                    Toast.makeText(VehichleSelection.this, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Reached for an empty or non-JSON reply, such as the "" returned after a failed
                // call. The dialog is closed and no list is loaded.
                dialog.dismiss();
            }
        }
    }

    /**
     * CALL VEHICLE LIST API
     */
    public class getVehicleList extends AsyncTask<String, Void, String> {
        /**
         * Stays "" when the call fails, which leads to a caught JSONException in onPostExecute and
         * an unchanged list view.
         */
        String jsondata = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            String url = Config.vehicle_type;
            AppUtils.Message(url);
            RequestBody requestBody = null;
            try {
                requestBody = new FormBody.Builder()
                        .add("session_user_id", preferences.getStringPreference(VehichleSelection.this, "session_id"))
                        .add("session_unique_uuid", preferences.getStringPreference(VehichleSelection.this, "uid"))
                        .add("langC", Config.lang)
                        .add("max_distance", String.valueOf(tolal_km))
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(url).method("POST", requestBody).build();

            try {
                Response response = client.newCall(request).execute();
                jsondata = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsondata;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed first, so the dialog closes whatever the reply turns out to be.
            dialog.dismiss();
            vehicleTypelist.clear();
            AppUtils.Message("vehicle_list:" + s);
            JSONObject jobj;
            try {
                jobj = new JSONObject(s);
                String status = jobj.optString("status");
                // This check is case-sensitive, unlike the other status checks in this class. Any
                // status other than exactly "false", including a missing one, goes on to parse
                // "data".
                if (status.equals("false")) {
                    Toast.makeText(VehichleSelection.this, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray jArray = jobj.optJSONArray("data");
                    // An empty array leaves the list cleared and setAdapters uncalled, so the
                    // RecyclerView keeps its previous adapter, or none on the first load.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jobjoect = jArray.optJSONObject(i);
                            // A new object is made for each element so that every list entry is
                            // distinct; the vehicleTypes field ends up referring to the last one.
                            vehicleTypes = new VehicleTypes();
                            vehicleTypes.setId(jobjoect.optString("id"));
                            vehicleTypes.setVehicle_type_name(jobjoect.optString("vehicle_type_name"));
                            // The server's base_fare value is what gets stored through
                            // setMax_distance.
                            vehicleTypes.setMax_distance(jobjoect.optString("base_fare"));
                            vehicleTypes.setVehicle_logo(jobjoect.optString("vehicle_logo"));
                            vehicleTypes.setPerson_capacity(jobjoect.optString("person_capcity"));
                            vehicleTypelist.add(vehicleTypes);
                        }
                        setAdapters();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new adapter over vehicleTypelist and attaches it with a vertical
     * LinearLayoutManager each time it is called, replacing any earlier adapter.
     */
    public void setAdapters() {
        vehicleTypeAdapter = new VehicleTypeAdapter(this, vehicleTypelist);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerVehicle_list.setLayoutManager(mLayoutManager);
        recyclerVehicle_list.setAdapter(vehicleTypeAdapter);
        vehicleTypeAdapter.notifyDataSetChanged();
    }

}
