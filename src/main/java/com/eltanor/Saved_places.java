/*
 * Lists the supplier's saved places and adds new ones. GetSavedPlaces posts the session id and
 * maps the reply's "data" array through Gson into Saved_place_model rows for ListViewAdapter.
 * Adding takes two steps: the add button requires a name, then opens Add_new_location_from_map.
 * When this screen resumes with a non-empty "location" in the "newlocation" SharedPreferences and
 * a name still typed, the key is removed and AddPlace posts the name and address. On success the
 * name field is cleared and the list is fetched again.
 */
package com.eltanor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eltanor.adapter.ListViewAdapter;
import com.eltanor.helper.AppUtils;
import com.eltanor.helper.CustomSnackbar;
import com.eltanor.helper.Preferences;
import com.eltanor.model.Saved_place_model;
import com.eltanor.utils.Config;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The supplier's saved places. A new one is named here and picked on the map in
 * Add_new_location_from_map, whose confirmed address comes back through the "newlocation"
 * preferences.
 */
public class Saved_places extends AppCompatActivity implements View.OnClickListener {
    ListView listView;
    EditText placeName;
    RelativeLayout parentView;
    Preferences preferences;
    /**
     * A separate private SharedPreferences file, not the Preferences helper. Only onResume reads
     * and clears it.
     */
    SharedPreferences newLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_places);
        preferences = new Preferences(this);
        Config.lang = AppUtils.isLangCambodian(this) ? "km-KH" : "en";
        newLocation = getSharedPreferences("newlocation", Context.MODE_PRIVATE);
        parentView = (RelativeLayout) findViewById(R.id.r_parent);
        listView = (ListView) findViewById(R.id.list_saved);
        placeName = (EditText) findViewById(R.id.edt_place_name);
        findViewById(R.id.btn_add_place).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        new GetSavedPlaces().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. At that point the name field is empty, so a
        // leftover address is not sent until a name is typed and the screen resumes.
        String address = newLocation.getString("location", "");
        if (!address.isEmpty() && !placeName.getText().toString().isEmpty()) {
            // Removed before sending, so a later resume cannot post the same address twice.
            // apply() updates the in-memory value at once even though the disk write is deferred.
            newLocation.edit().remove("location").apply();
            new AddPlace(placeName.getText().toString(), address).execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_add_place:
                // The name is required before the map opens, because onResume needs it to be
                // filled when the address comes back.
                if (placeName.getText().toString().isEmpty()) {
                    new CustomSnackbar().voidShowNormalSnackbar(parentView, getResources().getString(R.string.missing_field));
                } else {
                    startActivity(new Intent(this, Add_new_location_from_map.class));
                }
                break;
        }
    }

    public class GetSavedPlaces extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Sends the stored session_id as "id".
            return AppUtils.post(Saved_places.this, Config.Fetch_saved_location, new FormBody.Builder()
                    .add("id", preferences.getStringPreference(Saved_places.this, "session_id")));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.Message("saved_places - " + s);
            try {
                JSONObject jobj = new JSONObject(s);
                if (jobj.optString("status").equalsIgnoreCase("true")) {
                    // Gson fills Saved_place_model fields whose names match the JSON keys.
                    List<Saved_place_model> places = new Gson().fromJson(jobj.optJSONArray("data").toString(),
                            new TypeToken<List<Saved_place_model>>() {
                            }.getType());
                    // A new adapter on each load replaces the previous list, including after an
                    // add.
                    listView.setAdapter(new ListViewAdapter(Saved_places.this, places));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class AddPlace extends AsyncTask<String, Void, String> {
        /**
         * Fixed at construction, so later edits to the name field cannot change what this task
         * sends.
         */
        final String name, address;

        public AddPlace(String name, String address) {
            this.name = name;
            this.address = address;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Only the name and the address are added as form fields here.
            return AppUtils.post(Saved_places.this, Config.Add_saved_location, new FormBody.Builder()
                    .add("save_place_name", name)
                    .add("saveplace_address", address));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.Message("save_place - " + s);
            try {
                JSONObject jobj = new JSONObject(s);
                if (jobj.optString("status").equalsIgnoreCase("true")) {
                    // Cleared only on success, so a failure keeps the name for another try. An
                    // empty name also stops onResume from posting again.
                    placeName.setText("");
                    Toast.makeText(Saved_places.this, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                    // Fetches the list again, so the new place appears as the server stores it.
                    new GetSavedPlaces().execute();
                } else {
                    new CustomSnackbar().voidShowNormalSnackbar(parentView, jobj.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
