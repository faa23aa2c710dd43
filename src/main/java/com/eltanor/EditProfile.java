/*
 * Loads the signed-in user's profile from the server into an edit form, lets the user change
 * names, phone, country and profile picture, and saves the changes back. onCreate sets the shared
 * request language and storage permission state, then initViews starts getProfile, which fills the
 * form, builds update_url and stores the current country before it starts OkHttpCountrycode to
 * fill the country spinner. Picking a gallery image runs fileUpload right away, apart from Save,
 * while Save checks the required fields and runs update_profile. When the phone number changed and
 * the save succeeded, the user goes to VerificationPage, and otherwise to Main2Activity. Every
 * request reads the session values from Preferences and the language from Config.lang.
 */
package com.eltanor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eltanor.adapter.NewSpinnerAdapter;
import com.eltanor.helper.AppUtils;
import com.eltanor.helper.CustomSnackbar;
import com.eltanor.helper.Preferences;
import com.eltanor.model.CountryModel;
import com.eltanor.utils.Config;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfile extends AppCompatActivity implements View.OnClickListener {
    ImageView back;
    EditText firstname, email, lastname, phone;
    List<CountryModel> countryModels;
    Spinner sp;
    String scountry_name, s_country_smallname;
    NewSpinnerAdapter adapter;
    RelativeLayout parentView;
    /**
     * Passed unchanged to NewSpinnerAdapter in setAdapter, and nothing in this class changes it
     * from 0.
     */
    int hidingItemIndex = 0;
    /**
     * Set by onClick to 1 only when first name, last name and phone are all non-empty, and to 0
     * otherwise.
     */
    int tag = 0;
    int emailtag = 0;
    Button submit;
    Preferences preferences;
    /**
     * ISD code of the chosen country. getProfile sets it first, and then each spinner selection
     * overwrites it. update_profile sends it as isd_code and prefixes it to the stored "num"
     * preference.
     */
    String c_code;
    /**
     * Phone number as loaded from the server. It stays null when the server value was "null" or
     * the load failed, and in that case any typed number counts as changed on Save.
     */
    String str_phone;
    /**
     * Stays null until getProfile parses a profile, and onClick refuses to save while it is null.
     */
    String update_url;
    /**
     * Each task's constructor assigns a new ProgressDialog here, and each onPostExecute dismisses
     * whatever dialog the field holds at that moment.
     */
    private ProgressDialog dialog;
    /**
     * Recomputed on every Save press. When false and the save succeeds, update_profile sends the
     * user to phone verification.
     */
    boolean isSameNumber = true;
    CircleImageView profle_pic;
    /**
     * Country id sent as country_id on save. It comes from the profile first and then from the
     * spinner selection.
     */
    String country_id;
    /**
     * Request code shared by galleryIntent and onActivityResult.
     */
    private static  final int GALLERY =1;
    /**
     * Becomes 1 once READ_EXTERNAL_STORAGE is held, and onClick opens the gallery only then.
     */
    int storage_tag = 0;
    /**
     * Holds the picked image file that fileUpload sends when getPath returned a non-empty path.
     */
    File file;
    /**
     * File system path and MIME type of the picked image, both set in onActivityResult.
     */
    String path,mimetype;
    /**
     * Display name of the picked image. It names the re-encoded JPEG when no path is available.
     */
    String profile_pic_name="";
    Context context;
    /**
     * Decoded picked image. It is shown as the preview and compressed to a file when the image has
     * no file path.
     */
    Bitmap bitmap;
    boolean isLangCambodian = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        preferences = new Preferences(EditProfile.this);

        isLangCambodian = AppUtils.isLangCambodian(this);

        context =this;


        // Config.lang is static and shared, and every request in this class sends it as langC.
        if(isLangCambodian){
            Config.lang = "km-KH";
        }else{
            Config.lang = "en";
        }

        // From API 23, storage access needs a runtime grant. Request code 3 ties this request to
        // onRequestPermissionsResult, and storage_tag stays 0 until it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG","Permission is granted1");
                storage_tag = 1;
            } else {
                Log.v("TAG","Permission is revoked1");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG","Permission is granted1");
            storage_tag = 1;
        }
        // Runs whether or not permission was granted, so the profile still loads when access is
        // denied.
        initViews();
    }
    /**
     * A grant sets storage_tag to 1. A denial leaves it at 0, so tapping the picture only shows
     * the permission_denied toast, because the permission is requested only in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3: {
                Log.d("TAG", "External storage1");
                // the result arrays are empty when the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("TAG","Permission: " + permissions[0] + "was " + grantResults[0]);
                    storage_tag = 1;
                }
                break;
            }
        }
    }


    /**
     * Binds the form views and registers this activity as click listener for back, save and the
     * profile picture, then starts loading the profile.
     */
    private void initViews() {
        back = (ImageView) findViewById(R.id.back);
        parentView = (RelativeLayout) findViewById(R.id.parent_view);
        profle_pic = (CircleImageView) findViewById(R.id.profile_image);
        submit = (Button) findViewById(R.id.btn_save);
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
        sp = (Spinner) findViewById(R.id.spinner);
        countryModels = new ArrayList<CountryModel>();
        firstname = (EditText) findViewById(R.id.first_name);
        lastname = (EditText) findViewById(R.id.last_name);
        phone = (EditText) findViewById(R.id.phone);
        email = (EditText) findViewById(R.id.txt_email);
        profle_pic.setOnClickListener(this);
        // Selection reads countryModels by the same position the adapter shows, so the list must
        // not be reordered while the adapter is in use. Index 0 holds the loaded country, so the
        // default selection keeps the profile's code and id.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                c_code = countryModels.get(position).getCountry_isd_code();
                country_id = countryModels.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Starts the load chain getProfile then OkHttpCountrycode, and each step starts the next
        // from its onPostExecute.
        new getProfile().execute();
    }

    private String uri2filename(Uri uri) {
        String ret = null;
        String scheme = uri.getScheme();
        if (scheme.equals("file")) {
            ret = uri.getLastPathSegment();
        }
        else if (scheme.equals("content")) {
            Cursor cursor = getContentResolver().query(uri,  null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                ret = cursor.getString(column_index);
            }
            if (cursor != null) cursor.close();
        }
        return ret;
    }

    /**
     * Only a successful gallery pick with data is handled. Any IOException or NullPointerException
     * in the steps below skips the upload, leaving whatever fields were already assigned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), contentURI);
                    path = getPath(contentURI);
                    mimetype = context.getContentResolver().getType(contentURI);
                    profile_pic_name = uri2filename(contentURI);

                    // The preview appears before the upload finishes, and it is not reverted if
                    // the upload fails.
                    profle_pic.setImageBitmap(bitmap);
                    // The upload starts at once and does not wait for Save.
                    new EditProfile.fileUpload().execute();

                } catch (IOException e) {
                    e.printStackTrace();
                }catch(NullPointerException e){
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Reads the DATA column through CursorLoader.loadInBackground, called directly on the current
     * thread. The result is the provider's file path, and when that is null fileUpload writes the
     * bitmap to a file instead.
     */
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(getApplicationContext(), uri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_save:
                // Compares against the phone loaded from the server, so any edit, including
                // whitespace, marks the number as changed.
                if (phone.getText().toString().equals(str_phone)) {
                    isSameNumber = true;
                } else {
                    isSameNumber = false;
                }
                // The first empty required field ends the check, and email is not required.
                if (firstname.getText().toString().isEmpty()) {
                    tag = 0;
                } else if (lastname.getText().toString().isEmpty()) {
                    tag = 0;
                }
                else if (phone.getText().toString().isEmpty()) {
                    tag = 0;
                } else {
                    tag = 1;
                }

                if (tag == 0) {
                    CustomSnackbar csb = new CustomSnackbar();
                    csb.voidShowNormalSnackbar(parentView, getResources().getString(R.string.missing_field));
                }
                else if (update_url == null) {
                    // the profile never loaded, so there is no address to save it to
                    new CustomSnackbar().voidShowNormalSnackbar(parentView, getResources().getString(R.string.no_network));
                }
                else {
                    new update_profile().execute();
                }
                break;
            case R.id.profile_image:
                if (storage_tag == 0) {
                    Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                } else {
                    galleryIntent();
                }
                break;
            default:
                break;
        }
    }

    private void galleryIntent() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }


    /**
     * Uploads the picked picture as a multipart PATCH to Config.pic_upload and shows the server's
     * msg as a toast.
     */
    public class fileUpload extends AsyncTask<String, Void, String> {
        String jsonData = "";

        public fileUpload() {
            dialog = new ProgressDialog(EditProfile.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(String... params) {
            AppUtils.Message(Config.pic_upload);
            OkHttpClient client = new OkHttpClient();
            MultipartBody.Builder body = null;
            try {
                body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                MediaType MEDIA_TYPE = MediaType.parse(mimetype);
                // With no file path, the bitmap is written as JPEG at quality 75 into the app's
                // files directory under the display name, and that file is sent.
                if (path == null){
                   File file =  null;
                    try {
                        file = new File(context.getFilesDir(), profile_pic_name);
                        FileOutputStream outputStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    body.addFormDataPart("profile_picture", profile_pic_name, RequestBody.create(MEDIA_TYPE, file));
                } else {
                    // An empty path sends an empty profile_picture field with no file.
                    if(path.isEmpty()){
                        body.addFormDataPart("profile_picture", "");
                    }else {
                        file = new File(path);
                        body.addFormDataPart("profile_picture", file.getName(), RequestBody.create(MEDIA_TYPE, file));
                    }
                }
                body.addFormDataPart("langC", Config.lang);
                body.addFormDataPart("session_user_id", preferences.getStringPreference(EditProfile.this, "session_id"));
                body.addFormDataPart("session_unique_uuid", preferences.getStringPreference(EditProfile.this, "uid"));
                // The id field repeats the session_id preference, the same value sent as
                // session_user_id.
                body.addFormDataPart("id", preferences.getStringPreference(EditProfile.this, "session_id"));
            } catch (Exception e) {
                e.printStackTrace();
                // an unreadable type or name leaves the body without the session fields: send nothing
                return jsonData;
            }

            MultipartBody multipart = body.build();
            //creating a request
            Request request = new Request.Builder().url(Config.pic_upload).method("PATCH", multipart).build();
            try {
                //getting the response from URL
                Response response = client.newCall(request).execute();
                jsonData = response.body().string();
                return jsonData;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.Message("pic_result-"+s);
            dialog.dismiss();
            try {
                // An empty result from a failed request is not valid JSON, so only the stack trace
                // is printed and no toast appears.
                JSONObject jobj = new JSONObject(s);
                Toast.makeText(EditProfile.this, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the country list with a GET to Config.country and rebuilds countryModels with the
     * profile's current country first.
     */
    public class OkHttpCountrycode extends AsyncTask<String, Void, String> {
        String jsonData = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            OkHttpClient client = new OkHttpClient();
            AppUtils.Message(Config.country);

            Request request = new Request.Builder()
                    .url(Config.country)
                    .addHeader("Content-Type", "application/json")
                    .build();
            try {
                Response response = client.newCall(request).execute();
                jsonData = response.body().string();
                return jsonData;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected void onPostExecute(String result) {

            // The list is cleared before anything is added, so repeated runs do not pile up
            // entries.
            countryModels.clear();
            AppUtils.Message("countrylist - "+result);
            try {
                // Builds the entry for the country getProfile stored, and it goes to index 0 so
                // the spinner starts on it. The same country can appear again among the server
                // entries.
                CountryModel model = new CountryModel();
                model.setCountry_name(scountry_name);
                model.setCountry_isd_code(c_code);
                model.setCountry_code(s_country_smallname);
                model.setId(country_id);
                // The flag URL ends in the lowercased country code plus .png, so "KH" gives
                // kh.png. A null or "null" code leaves the flag unset.
                if (s_country_smallname != null && !s_country_smallname.equals("null")) {
                    model.setFlag_logo("https://flags.courier-app.example/static/flags/flags-small/" + s_country_smallname.toLowerCase() + ".png");
                }
                countryModels.add(0, model);
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
            try {
                JSONObject jobj = new JSONObject(result);
                // The adapter is set only when status is "true". Otherwise the list holds just the
                // current country, but the spinner gets no adapter.
                if (jobj.optString("status").equals("true")) {
                    JSONArray arr = jobj.optJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        CountryModel model = new CountryModel();
                        JSONObject countryobj = arr.optJSONObject(i);
                        model.setId(countryobj.optString("id"));
                        model.setCountry_code(countryobj.optString("country_code"));
                        model.setCountry_isd_code(countryobj.optString("country_isd_code"));
                        model.setCountry_name(countryobj.optString("country_name"));
                        model.setFlag_logo(countryobj.optString("flag_logo"));
                        countryModels.add(model);
                    }
                    setAdapter();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new adapter over the shared countryModels list each time, replacing the one the
     * spinner had.
     */
    public void setAdapter() {
        adapter = new NewSpinnerAdapter(EditProfile.this, R.layout.layout_singleitem, R.layout.layout_customspinner, R.id.txt, countryModels, hidingItemIndex);
        sp.setAdapter(adapter);
    }

    /**
     * Posts the session values as a form to Config.profile_info and fills the form from the "data"
     * object of the reply.
     */
    public class getProfile extends AsyncTask<String, Void, String> {
        String jsonData = "";

        public getProfile() {
            dialog = new ProgressDialog(EditProfile.this);
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            AppUtils.Message(Config.profile_info);
            RequestBody requestBody = null;
            // The form holds the session user id, session uuid, the session id again as id, and
            // the language.
            try {
                requestBody = new FormBody.Builder()
                        .add("session_user_id", preferences.getStringPreference(EditProfile.this, "session_id"))
                        .add("session_unique_uuid", preferences.getStringPreference(EditProfile.this, "uid"))
                        .add("id", preferences.getStringPreference(EditProfile.this, "session_id"))
                        .add("langC", Config.lang)
                        .build();

            } catch (Exception e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(Config.profile_info)
                    .method("POST", requestBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                jsonData = response.body().string();
                return jsonData;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before parsing, so a bad reply still clears the loading
            // state.
            dialog.dismiss();
            super.onPostExecute(s);
            AppUtils.Message("profile_result-"+s);
            try {
                String uid, first_name, last_name, profile_pic;
                JSONObject jobj = new JSONObject(s);
                JSONObject jobjData = jobj.optJSONObject("data");
                JSONObject jobjCountry = jobjData.optJSONObject("country");

                uid = jobjData.optString("id");

                // The save address ends in the profile's id. For example, id "42" gives base_url +
                // common + "/save_basic_info/42".
                update_url = Config.base_url + Config.common + "/save_basic_info/" + uid;
                // A field whose value reads "null" is skipped, so the form keeps whatever it
                // already showed.
                if (!jobjData.optString("first_name").equals("null")) {
                    first_name = jobjData.optString("first_name");
                    firstname.setText(first_name);
                }
                if (!jobjData.optString("last_name").equals("null")) {
                    last_name = jobjData.optString("last_name");
                    lastname.setText(last_name);
                }
                if (!jobjData.optString("email_id").equals("null")) {
                    email.setText(jobjData.optString("email_id"));
                }
                if (!jobjData.optString("phone_number").equals("null")) {
                    phone.setText(jobjData.optString("phone_number"));
                    str_phone = jobjData.optString("phone_number");
                }
                if (!jobjData.optString("profile_picture").equals("null")) {
                    profile_pic = jobjData.optString("profile_picture");
                    Glide.with(EditProfile.this).load(profile_pic).placeholder(R.drawable.profile).dontAnimate().into(profle_pic);
                }
                // These country fields must be set before OkHttpCountrycode runs, because its
                // onPostExecute builds the first spinner entry from them.
                if (!jobjCountry.optString("id").equals("null")) {
                    country_id = jobjCountry.optString("id");
                }
                if (!jobjCountry.optString("country_name").equals("null")) {
                    scountry_name = jobjCountry.getString("country_name");
                }
                if (!jobjCountry.optString("country_isd_code").equals("null")) {
                    c_code = jobjCountry.getString("country_isd_code");
                }
                if (!jobjCountry.optString("country_code").equals("null")) {
                    s_country_smallname = jobjCountry.optString("country_code");
                }

                // Runs only when parsing reached this point. A missing data or country object
                // throws a NullPointerException first, and then no country list is loaded.
                new OkHttpCountrycode().execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }catch(NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the form as JSON in a PATCH to update_url, then routes to phone verification or back
     * to the main screen.
     */
    public class update_profile extends AsyncTask<String, Void, String> {
        String jsonData = "";

        public update_profile(){
            dialog = new ProgressDialog(EditProfile.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading, please wait.");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(String... voids) {
            OkHttpClient client = new OkHttpClient();
            AppUtils.Message(update_url);
            JSONObject json = new JSONObject();
            try {
                json.put("first_name", firstname.getText().toString());
                json.put("last_name", lastname.getText().toString());
                json.put("session_unique_uuid",preferences.getStringPreference(EditProfile.this,"uid"));
                json.put("session_user_id", preferences.getStringPreference(EditProfile.this, "session_id"));
                // org.json drops a key whose value is null, so an unset ISD code or country id is
                // left out of the body.
                json.put("isd_code", c_code);
                json.put("phone_number", phone.getText().toString());
                json.put("email_id", email.getText().toString());
                // Tells the server whether the phone differs from the loaded one, using the value
                // computed when Save was pressed.
                json.put("is_same_number", isSameNumber);
                json.put("country_id", country_id);
                json.put("langC", Config.lang);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            Request request = new Request.Builder()
                    .url(update_url)
                    .patch(body)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                jsonData = response.body().string();
                return jsonData;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            super.onPostExecute(s);
            AppUtils.Message("Update_profile:"+s);
            try {
                JSONObject jobj = new JSONObject(s);
                Toast.makeText(EditProfile.this, jobj.optString("msg"), Toast.LENGTH_LONG).show();
                // Only a changed number with status "true", in any letter case, leads to
                // verification. Every other parsed reply opens Main2Activity.
                if(isSameNumber == false && jobj.optString("status").equalsIgnoreCase("true")){
                    Intent intent = new Intent(EditProfile.this, VerificationPage.class);
                    // "num" is the ISD code joined to the phone, so "855" and "12345678" give
                    // "85512345678".
                    preferences.storeStringPreference(EditProfile.this,"num",c_code+phone.getText().toString());
                    preferences.storeStringPreference(EditProfile.this,"phone",phone.getText().toString());
                    // The stored uid is cleared and this activity finishes, so the user has to
                    // verify before going on.
                    preferences.clearUid();
                    startActivity(intent);
                    finish();
                }else{
                    // This activity is not finished here, so it stays on the back stack behind
                    // Main2Activity.
                    Intent intent = new Intent(EditProfile.this, Main2Activity.class);
                    startActivity(intent);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
