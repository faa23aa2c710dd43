/*
 * Shows the supplier's bookings as a paged list. onCreate sets up the RecyclerView with
 * NewBookingListAdapter and starts GetBookings for page 1. The scroll listener asks for the next
 * page only when nothing is loading, pages remain and the last row is visible. Before starting the
 * next GetBookings it sets isLoading, moves currentPage forward and adds a loading footer. Each
 * GetBookings posts the session ids, the language and its own page. On the main thread it then
 * removes the footer for pages after the first, clears isLoading, updates totalPages and appends
 * the parsed rows.
 */
package com.eltanor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltanor.adapter.NewBookingListAdapter;
import com.eltanor.helper.AppUtils;
import com.eltanor.helper.Preferences;
import com.eltanor.model.Booking_list_model;
import com.eltanor.utils.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The supplier's bookings, newest first, one page at a time: the next page loads when the list
 * is scrolled to its end. A row opens the ongoing trip or its details.
 */
public class Booking_history extends AppCompatActivity {
    RecyclerView recyclerView;
    NewBookingListAdapter adapter;
    LinearLayoutManager layoutManager;
    Preferences preferences;
    /**
     * currentPage is the last page requested, and totalPages comes from the reply's "total_pages".
     * totalPages starts at 1, so no second page is requested until the first reply arrives.
     * Example: with total_pages 3, pages 2 and 3 load, then currentPage < totalPages fails and
     * scrolling stops requesting.
     */
    int currentPage = 1, totalPages = 1;
    /**
     * Starts true because onCreate starts the first request itself; this keeps the scroll listener
     * from firing a duplicate page 1 request before that reply.
     */
    boolean isLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_history);
        preferences = new Preferences(this);
        // Config.lang is a static value shared across screens; it must be set before GetBookings
        // reads it for "langC".
        Config.lang = AppUtils.isLangCambodian(this) ? "km-KH" : "en";
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycle_booking);
        layoutManager = new LinearLayoutManager(this);
        adapter = new NewBookingListAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Example: with 10 rows, the last visible index 9 is >= 10 - 1, so the next page
                // is requested once the final row appears.
                if (!isLoading && currentPage < totalPages
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    // Set before execute, so further scroll events during the request fall through
                    // the check above.
                    isLoading = true;
                    currentPage++;
                    // This is the only place a footer is added, and only for pages 2 and up, which
                    // is why onPostExecute removes it only when page > 1.
                    adapter.addLoadingFooter();
                    new GetBookings().execute();
                }
            }
        });
        new GetBookings().execute();
    }

    public class GetBookings extends AsyncTask<String, Void, String> {
        String jsonData = "";
        /**
         * Field initialisers run when the task is constructed, right after currentPage++, so each
         * task keeps the page it was made for even if currentPage changes later.
         */
        final int page = currentPage;

        @Override
        protected String doInBackground(String... strings) {
            AppUtils.Message(Config.SUPPLIER_BOOKING_HISTORY);
            FormBody formBody = new FormBody.Builder()
                    .add("session_user_id", preferences.getStringPreference(Booking_history.this, "session_id"))
                    .add("session_unique_uuid", preferences.getStringPreference(Booking_history.this, "uid"))
                    .add("langC", Config.lang)
                    .add("page", String.valueOf(page))
                    .build();
            Request request = new Request.Builder().url(Config.SUPPLIER_BOOKING_HISTORY).method("POST", formBody).build();
            try {
                // On any exception jsonData stays "". The JSONObject parse in onPostExecute then
                // throws and is caught, so no rows are added.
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
            AppUtils.Message("booking_history - " + s);
            // Removed before parsing, so the footer goes away even when the reply is not valid
            // JSON.
            if (page > 1) {
                adapter.removeLoadingFooter();
            }
            // Cleared before parsing, so a failed or non-"true" reply still lets a later scroll
            // trigger another request.
            isLoading = false;
            try {
                JSONObject jobj = new JSONObject(s);
                // equalsIgnoreCase also accepts "True". Any other status leaves both the list and
                // totalPages unchanged.
                if (jobj.optString("status").equalsIgnoreCase("true")) {
                    // Falls back to 1 when the key is missing or not a number, which stops further
                    // paging.
                    totalPages = jobj.optInt("total_pages", 1);
                    JSONArray arr = jobj.optJSONArray("data");
                    List<Booking_list_model> bookings = new ArrayList<>();
                    // A missing "data" array gives zero rows; addAll is then called with an empty
                    // list.
                    for (int i = 0; arr != null && i < arr.length(); i++) {
                        JSONObject row = arr.optJSONObject(i);
                        Booking_list_model model = new Booking_list_model();
                        model.setOrder_id(row.optString("order_id"));
                        model.setVehicle_name(row.optString("vehicle_name"));
                        model.setVehicle_image(row.optString("vehicle_image"));
                        model.setBooking_status(row.optString("booking_status"));
                        model.setTotal_duration(row.optString("total_duration"));
                        model.setTotal_price(row.optString("total_price"));
                        model.setStr_currency(row.optString("currency"));
                        model.setPickup_location(row.optString("pickup_location"));
                        model.setFirst_location(row.optString("first_location"));
                        model.setSecond_location(row.optString("second_location"));
                        model.setBook_time(row.optString("book_time"));
                        model.setDistance(row.optString("distance"));
                        model.setCash_collection_method(row.optString("cash_collection_method"));
                        bookings.add(model);
                    }
                    // Appends to the adapter, so rows from earlier pages stay in place.
                    adapter.addAll(bookings);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
