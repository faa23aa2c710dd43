/*
 * Rates the driver of a finished trip. onCreate clears "review_id", then GetReviewTypes loads the
 * reasons into a RecyclerView through Review_list_adapter. Submit needs a non-empty "review_id" in
 * Preferences and a rating above zero. PostReview sends the stored driver_id and order_id with the
 * reason and rating. Success shows the message, opens Main2Activity and finishes; failure shows
 * the message and keeps the screen.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eltanor.adapter.Review_list_adapter;
import com.eltanor.helper.AppUtils;
import com.eltanor.helper.CustomSnackbar;
import com.eltanor.helper.Preferences;
import com.eltanor.model.Review_list_model;
import com.eltanor.utils.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Review of the driver after a completed trip: a reason from the list and a star rating.
 */
public class ReviewPage extends AppCompatActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    RatingBar ratingBar;
    RelativeLayout parentView;
    Preferences preferences;
    /**
     * Filled once by GetReviewTypes from the reply's "id" and "review_reason".
     */
    List<Review_list_model> review_list_models = new ArrayList<>();
    /**
     * Each new PostReview replaces this dialog, and its onPostExecute dismisses the current one.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_page);
        preferences = new Preferences(this);
        // A reason chosen for an earlier review must not count for this one.
        preferences.storeStringPreference(this, "review_id", "");
        Config.lang = AppUtils.isLangCambodian(this) ? "km-KH" : "en";
        parentView = (RelativeLayout) findViewById(R.id.r_parent);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_review);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        new GetReviewTypes().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // A missing reason and zero stars both give the same select_rating message.
                if (preferences.getStringPreference(this, "review_id").equals("") || ratingBar.getRating() == 0) {
                    new CustomSnackbar().voidShowNormalSnackbar(parentView, getResources().getString(R.string.select_rating));
                } else {
                    new PostReview().execute();
                }
                break;
        }
    }

    public class GetReviewTypes extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Only an empty FormBody.Builder is passed, so this class adds no fields to the
            // reason-type request.
            return AppUtils.post(ReviewPage.this, Config.Review_types, new FormBody.Builder());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            AppUtils.Message("review_types - " + s);
            try {
                JSONObject jobj = new JSONObject(s);
                if (jobj.optString("status").equalsIgnoreCase("true")) {
                    JSONArray arr = jobj.optJSONArray("data");
                    // Runs only on a "true" status; otherwise the list stays empty and submit
                    // keeps refusing.
                    for (int i = 0; i < arr.length(); i++) {
                        Review_list_model model = new Review_list_model();
                        model.setReview_id(arr.optJSONObject(i).optString("id"));
                        model.setReview_reason(arr.optJSONObject(i).optString("review_reason"));
                        review_list_models.add(model);
                    }
                    // Installed after the loop, so the adapter receives the full list.
                    recyclerView.setLayoutManager(new LinearLayoutManager(ReviewPage.this));
                    recyclerView.setAdapter(new Review_list_adapter(review_list_models, ReviewPage.this));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class PostReview extends AsyncTask<String, Void, String> {

        public PostReview() {
            // Created on the main thread, where the task is constructed, before onPreExecute shows
            // it.
            dialog = new ProgressDialog(ReviewPage.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // driver_id and order_id come only from Preferences, not the intent, so they must be
            // stored before this screen opens. The (int) cast truncates: a rating of 3.5 is sent
            // as "3".
            return AppUtils.post(ReviewPage.this, Config.Review_post_by_supplier, new FormBody.Builder()
                    .add("driver_id", preferences.getStringPreference(ReviewPage.this, "driver_id"))
                    .add("order_id", preferences.getStringPreference(ReviewPage.this, "order_id"))
                    .add("review_id", preferences.getStringPreference(ReviewPage.this, "review_id"))
                    .add("rating", String.valueOf((int) ratingBar.getRating())));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing, so the dialog closes even when the reply cannot be read.
            dialog.dismiss();
            AppUtils.Message("review_post - " + s);
            try {
                JSONObject jobj = new JSONObject(s);
                if (jobj.optString("status").equalsIgnoreCase("true")) {
                    Toast.makeText(ReviewPage.this, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                    // finish() after opening Main2Activity, so back does not return to a review
                    // already sent.
                    startActivity(new Intent(ReviewPage.this, Main2Activity.class));
                    finish();
                } else {
                    // On failure the screen keeps the rating and reason, so submit can be tried
                    // again.
                    new CustomSnackbar().voidShowNormalSnackbar(parentView, jobj.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
