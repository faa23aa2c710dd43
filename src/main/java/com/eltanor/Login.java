/*
 * Signs in by phone number. onCreate sets Config.lang, wires the spinner and the send button, and
 * starts OkHttpCountrycode. That task GETs the country list, builds CountryModel entries and
 * installs NewSpinnerAdapter. Choosing a country copies its dial code and id into c_code and
 * country_id. GenerateOtp sends those with the typed number, role_id and language. On a "true"
 * status the number is stored and VerificationPage opens; otherwise the server's message appears
 * in a snackbar.
 */
package com.eltanor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.eltanor.adapter.NewSpinnerAdapter;
import com.eltanor.helper.AppUtils;
import com.eltanor.helper.CustomSnackbar;
import com.eltanor.helper.Preferences;
import com.eltanor.model.CountryModel;
import com.eltanor.utils.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in: country and phone number. A code is sent to the number by SMS and VerificationPage
 * takes it.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {
    Spinner sp;
    EditText phone;
    Button send;
    RelativeLayout parentView;
    Preferences preferences;
    List<CountryModel> countryModels = new ArrayList<>();
    NewSpinnerAdapter adapter;
    /**
     * Both start "" and are filled only by the spinner listener. If no selection event has
     * arrived, GenerateOtp sends them as empty strings.
     */
    String c_code = "", country_id = "";
    private ProgressDialog dialog;
    /**
     * Used only in onCreate to choose Config.lang.
     */
    boolean isLangCambodian = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferences = new Preferences(this);
        isLangCambodian = AppUtils.isLangCambodian(this);
        if (isLangCambodian) {
            Config.lang = "km-KH";
        } else {
            Config.lang = "en";
        }
        parentView = (RelativeLayout) findViewById(R.id.r_parent);
        sp = (Spinner) findViewById(R.id.spinner);
        phone = (EditText) findViewById(R.id.edt_phone);
        send = (Button) findViewById(R.id.btn_send);
        send.setOnClickListener(this);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes countryModels directly; this holds because the adapter is built
                // from this same list in the same order.
                c_code = countryModels.get(position).getCountry_isd_code();
                country_id = countryModels.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        new OkHttpCountrycode().execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            // Only emptiness is checked here; any other problem with the number comes back as the
            // server's "msg".
            if (phone.getText().toString().isEmpty()) {
                new CustomSnackbar().voidShowNormalSnackbar(parentView, getResources().getString(R.string.missing_field));
            } else {
                new GenerateOtp().execute();
            }
        }
    }

    public class OkHttpCountrycode extends AsyncTask<String, Void, String> {
        String jsonData = "";

        @Override
        protected String doInBackground(String... strings) {
            AppUtils.Message(Config.country);
            // No method is set, so OkHttp sends a GET with no body.
            Request request = new Request.Builder().url(Config.country).build();
            try {
                // On failure jsonData stays "", the parse in onPostExecute throws and is caught,
                // and the spinner is left without an adapter.
                Response response = new OkHttpClient().newCall(request).execute();
                jsonData = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            AppUtils.Message("countrylist - " + result);
            try {
                JSONObject jobj = new JSONObject(result);
                // Unlike an equalsIgnoreCase check, this match is exact: "True" would not pass.
                if (jobj.optString("status").equals("true")) {
                    JSONArray arr = jobj.optJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject countryobj = arr.optJSONObject(i);
                        CountryModel model = new CountryModel();
                        model.setId(countryobj.optString("id"));
                        model.setCountry_code(countryobj.optString("country_code"));
                        model.setCountry_isd_code(countryobj.optString("country_isd_code"));
                        model.setCountry_name(countryobj.optString("country_name"));
                        model.setFlag_logo(countryobj.optString("flag_logo"));
                        countryModels.add(model);
                    }
                    // Built once, after the loop, so the spinner receives the complete list at one
                    // time.
                    adapter = new NewSpinnerAdapter(Login.this, R.layout.layout_singleitem, R.layout.layout_customspinner, R.id.txt, countryModels, 0);
                    sp.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the backend to send a sign-in code to the number. On success the number is kept as
     * "phone" and, with its dial code, as "num" for VerificationPage.
     */
    public class GenerateOtp extends AsyncTask<String, Void, String> {
        String jsonData = "";

        public GenerateOtp() {
            // Each send replaces the shared dialog field, and onPostExecute dismisses the current
            // one.
            dialog = new ProgressDialog(Login.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            AppUtils.Message(Config.otp_generate);
            // The phone field is read here, in doInBackground, so the number sent is what the
            // field holds when the task runs.
            RequestBody formBody = new FormBody.Builder()
                    .add("phone_number", phone.getText().toString())
                    .add("isd_code", c_code)
                    .add("country_id", country_id)
                    .add("role_id", "2")
                    .add("langC", Config.lang)
                    .build();
            Request request = new Request.Builder().url(Config.otp_generate).method("POST", formBody).build();
            try {
                // Any exception leaves jsonData "". onPostExecute still dismisses the dialog, and
                // its parse error is caught.
                Response response = new OkHttpClient().newCall(request).execute();
                jsonData = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing, so the dialog closes even on an unreadable reply.
            dialog.dismiss();
            AppUtils.Message("otp_response - " + s);
            try {
                JSONObject jobj = new JSONObject(s);
                if (jobj.optString("status").equals("true")) {
                    preferences.storeStringPreference(Login.this, "phone", phone.getText().toString());
                    // "num" is plain concatenation with no separator. Example: c_code "855" and
                    // phone "12345678" give "85512345678".
                    preferences.storeStringPreference(Login.this, "num", c_code + phone.getText().toString());
                    // Login is not finished, so back from VerificationPage returns here.
                    startActivity(new Intent(Login.this, VerificationPage.class));
                } else {
                    new CustomSnackbar().voidShowNormalSnackbar(parentView, jobj.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
