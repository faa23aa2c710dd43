/*
 * Cancels an order with a chosen reason. onCreate clears "cancel_id" in Preferences, resolves the
 * order id and starts GetCancelReasons. That task fills the RecyclerView through
 * CancelReasonAdapter. The chosen reason reaches this screen only through the "cancel_id" and
 * "cancel_reason" preferences; this class writes only the reset. Submit runs CancelBooking once
 * "cancel_id" is non-empty. On a "true" status CancelBooking opens Main2Activity and finishes this
 * screen.
 */
package com.eltanor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eltanor.adapter.CancelReasonAdapter;
import com.eltanor.helper.AppUtils;
import com.eltanor.helper.CustomSnackbar;
import com.eltanor.helper.Preferences;
import com.eltanor.model.Cancelmodel;
import com.eltanor.utils.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancels a trip with a reason. The order is the "order_id" extra, else the stored order.
 */
public class CancelTripReason extends AppCompatActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    RelativeLayout parentView;
    Preferences preferences;
    /**
     * Filled once by GetCancelReasons; each entry holds a reply's "id" and "cancel_reason".
     */
    List<Cancelmodel> cancelmodels = new ArrayList<>();
    String order_id;
    /**
     * Each new CancelBooking replaces this dialog. Its onPostExecute dismisses whichever dialog
     * the field holds at that moment.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_trip_reason);
        preferences = new Preferences(this);
        // A reason chosen for an earlier cancellation must not count for this one.
        preferences.storeStringPreference(this, "cancel_id", "");
        Config.lang = AppUtils.isLangCambodian(this) ? "km-KH" : "en";
        // The extra wins whenever it is present; the stored "order_id" is used only when the
        // intent lacks it.
        order_id = getIntent().hasExtra("order_id") ? getIntent().getStringExtra("order_id")
                : preferences.getStringPreference(this, "order_id");
        parentView = (RelativeLayout) findViewById(R.id.r_parent);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_cancel);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        new GetCancelReasons().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // The reset in onCreate keeps this "" until a reason is stored, so a first submit
                // without a choice only shows the select_reason snackbar.
                if (preferences.getStringPreference(this, "cancel_id").equals("")) {
                    new CustomSnackbar().voidShowNormalSnackbar(parentView, getResources().getString(R.string.select_reason));
                } else {
                    new CancelBooking().execute();
                }
                break;
        }
    }

    public class GetCancelReasons extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Only an empty FormBody.Builder is passed, so this class adds no form fields to the
            // reason-list request.
            return AppUtils.post(CancelTripReason.this, Config.CANCEL_REASON_LIST, new FormBody.Builder());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.Message("cancel_reasons - " + s);
            try {
                JSONObject jobj = new JSONObject(s);
                if (jobj.optString("status").equalsIgnoreCase("true")) {
                    JSONArray arr = jobj.optJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        Cancelmodel model = new Cancelmodel();
                        model.setCancel_id(arr.optJSONObject(i).optString("id"));
                        model.setCancel_reason(arr.optJSONObject(i).optString("cancel_reason"));
                        cancelmodels.add(model);
                    }
                    // The adapter is installed only after the loop and only on a "true" status.
                    // Otherwise the list stays empty and submit keeps refusing.
                    recyclerView.setLayoutManager(new LinearLayoutManager(CancelTripReason.this));
                    recyclerView.setAdapter(new CancelReasonAdapter(cancelmodels, CancelTripReason.this));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class CancelBooking extends AsyncTask<String, Void, String> {

        public CancelBooking() {
            // The constructor runs on the thread that creates the task, here the main thread, so
            // the dialog exists before onPreExecute shows it.
            dialog = new ProgressDialog(CancelTripReason.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // cancel_reason is read from Preferences alongside cancel_id, at the moment the
            // background work runs.
            return AppUtils.post(CancelTripReason.this, Config.CANCEL, new FormBody.Builder()
                    .add("order_id", order_id)
                    .add("cancel_id", preferences.getStringPreference(CancelTripReason.this, "cancel_id"))
                    .add("cancel_reason", preferences.getStringPreference(CancelTripReason.this, "cancel_reason")));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            AppUtils.Message("cancel - " + s);
            try {
                JSONObject jobj = new JSONObject(s);
                if (jobj.optString("status").equalsIgnoreCase("true")) {
                    Toast.makeText(CancelTripReason.this, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                    // finish() after opening Main2Activity, so back does not return to a cancelled
                    // trip's reason list.
                    startActivity(new Intent(CancelTripReason.this, Main2Activity.class));
                    finish();
                } else {
                    // On failure the screen and the stored choice stay, so submit can be tried
                    // again.
                    new CustomSnackbar().voidShowNormalSnackbar(parentView, jobj.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
