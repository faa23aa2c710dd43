/*
 * Checks the code sent to the user's phone and logs them in. onCreate sets Config.lang, reads the
 * messaging registration id from the "firebase" preferences, and binds OtpReader so an incoming
 * SMS fills in the code through otpReceived. It also asks for location and SMS permissions when
 * any of them is missing, and hides the keyboard once four characters are typed. Tapping verify
 * checks that a code was typed and the network is up, then runs login, which posts the code, a
 * role id, the device token and the stored phone. On status "true" it stores the phone, "uid" and
 * "session_id" values that later requests send, and opens Main2Activity.
 */
package com.eltanor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltanor.helper.AppUtils;
import com.eltanor.helper.ConnectivityHelper;
import com.eltanor.helper.CustomSnackbar;
import com.eltanor.helper.OtpReader;
import com.eltanor.helper.PinEntryEditText;
import com.eltanor.helper.Preferences;
import com.eltanor.interfaces.OtpListener;
import com.eltanor.utils.Config;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationPage extends AppCompatActivity implements View.OnClickListener, OtpListener {
    PinEntryEditText txtPinEntry;
    TextView digit;
    ImageView backimg;
    Preferences pref;
    /**
     * Holds the registration id under "regId", and is read once in onCreate to fill device_token.
     */
    SharedPreferences prefer;
    TextView txt_mobile;
    TextView edt_mobile;
    RelativeLayout parent;
    Button btn_continue;
    Context context;
    /**
     * Set once in onCreate; when no "regId" is stored it is "", and that empty value is what login
     * sends.
     */
    String device_token;
    /**
     * Replaced with a fresh dialog by each login constructor, then shown in onPreExecute and
     * dismissed in onPostExecute.
     */
    private ProgressDialog dialog;
    RelativeLayout parentView;

    boolean isLangCambodian = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_page);
        btn_continue = (Button) findViewById(R.id.verify);
        btn_continue.setOnClickListener(this);
        parentView = (RelativeLayout) findViewById(R.id.r_parent);
        digit = (TextView) findViewById(R.id.digit);
        backimg = (ImageView) findViewById(R.id.back);
        isLangCambodian = AppUtils.isLangCambodian(VerificationPage.this);
        if (isLangCambodian) {
            Config.lang = "km-KH";
        } else {
            Config.lang = "en";
        }

        context = this;
        edt_mobile = (TextView) findViewById(R.id.edt_mobile);
        edt_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes this screen so Back from Login does not return to the code
                // entry.
                Intent intent = new Intent(VerificationPage.this, Login.class);
                startActivity(intent);
                finish();
            }
        });
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The "firebase" file is separate from the store behind Preferences.
        prefer = getSharedPreferences("firebase", Context.MODE_PRIVATE);
        pref = new Preferences(this);
        backimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtPinEntry = (PinEntryEditText) findViewById(R.id.txt_pin_entry);
        txtPinEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed here by returning true; other actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtPinEntry.getApplicationWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        // An SMS from this sender reaches otpReceived below, which fills in the code it carries.
        OtpReader.bind(VerificationPage.this, "IM-BIKCLB");
        device_token = prefer.getString("regId", "");
        Log.e("fcm", prefer.getString("regId", ""));
        // The shown text is the R.string.digit resource followed by a space and the stored "num"
        // preference.
        digit.setText(getResources().getString(R.string.digit) + " " + pref.getStringPreference(VerificationPage.this, "num"));

//**************************FOR PERMISSION***************************************************
        if (ContextCompat.checkSelfPermission(VerificationPage.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(VerificationPage.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(VerificationPage.this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            //ask for permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECEIVE_SMS}, 1);
        }

//*****************************FOR KEY BOARD HIDE WHEN 4 DIGIT DONE *****************************
        txtPinEntry.addTextChangedListener(new TextWatcher() {  //watcher to check the length of pin written
            @Override
            public void afterTextChanged(android.text.Editable s) {
                int len = s.length();
                // The keyboard is hidden only when the length is exactly 4, and the code is not
                // submitted automatically; the user still taps verify.
                if (len == 4) {  //this is the length
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //hide the virtual keyboard
                    imm.hideSoftInputFromWindow(txtPinEntry.getApplicationWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


    }


    /**
     * CHECK LOGIN VALIDATION API
     */
    public class login extends AsyncTask<String, Void, String> {
        String jsonData = "";

        /**
         * Each new task replaces the activity's dialog field, so onPostExecute dismisses the
         * dialog this task showed.
         */
        public login() {
            dialog = new ProgressDialog(VerificationPage.this);
        }


        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            String url = Config.login;
            AppUtils.Message(url);

            // The code is read from the pin field when the request is built, and "phone" is the
            // stored preference, not the value saved after a successful login.
            RequestBody formBody = new FormBody.Builder()
                    .add("verification_code", VerificationPage.this.txtPinEntry.getText().toString())
                    .add("role_id", "2")
                    .add("device_token", device_token)
                    .add("phone_number", pref.getStringPreference(VerificationPage.this, "phone"))
                    .add("langC", Config.lang)
                    .build();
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
            dialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissed before any parsing, so the dialog closes on every reply, including an
            // empty one.
            VerificationPage.this.dialog.dismiss();
            super.onPostExecute(s);
            AppUtils.Message("login_response - " + s);
            // An empty reply means the call failed. The snackbar is shown, then new JSONObject("")
            // throws a JSONException that the catch logs.
            if (s.isEmpty()) new CustomSnackbar().voidShowNormalSnackbar(parentView, getResources().getString(R.string.no_network));
            try {
                JSONObject jobj = new JSONObject(s);
                // getString throws when "status" is absent, which ends in the catch; the match is
                // case-sensitive, so only "true" logs in.
                if (jobj.getString("status").equals("true")) {
                    JSONObject jobjData = jobj.optJSONObject("data");
                    JSONObject jobjCountry = jobjData.optJSONObject("country");
                    String phonenumer = jobjData.optString("phone_number");
                    String country_isd_code = jobjCountry.optString("country_isd_code");
                    // The stored phone is the ISD code joined to the number with no separator; for
                    // example, code "44" and number "7700900123" store "447700900123".
                    pref.storeStringPreference(VerificationPage.this, "phone", country_isd_code + phonenumer);
                    // device_uuid is read from the top level of the reply, while the user id
                    // stored as "session_id" comes from inside "data".
                    pref.storeStringPreference(VerificationPage.this, "uid", jobj.optString("device_uuid"));
                    pref.storeStringPreference(VerificationPage.this, "session_id", jobjData.optString("id"));

                    // The snackbar is shown on this screen just before finish() closes it.
                    new CustomSnackbar().voidShowNormalSnackbar(parentView, jobj.optString("msg"));
                    Intent intent = new Intent(VerificationPage.this, Main2Activity.class);
                    intent.putExtra("start", "start");
                    startActivity(intent);
                    finish();
                } else {
                    new CustomSnackbar().voidShowNormalSnackbar(parentView, jobj.optString("msg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify:
                // Only emptiness is checked, so a code shorter than four digits is still sent.
                if (txtPinEntry.getText().toString().isEmpty()) {
                    new CustomSnackbar().voidShowNormalSnackbar(parentView, getResources().getString(R.string.missing_field));
                } else if (!ConnectivityHelper.isConnectedToNetwork(context)) {
                    new CustomSnackbar().voidShowNormalSnackbar(parentView, "Please check your internet connectivity");
                } else {
                    new login().execute();

                }
                break;
        }

    }

    @Override
    public void otpReceived(String messageText) {
        // The first run of four consecutive digits anywhere in the text wins. For example, "Your
        // code is 4821." gives "4821", and a longer run such as "123456" gives "1234"; when there
        // is no match the field is left as it was.
        Matcher matcher = Pattern.compile("\\d{4}").matcher(messageText);
        if (matcher.find()) {
            txtPinEntry.setText(matcher.group());
        }
    }
}
