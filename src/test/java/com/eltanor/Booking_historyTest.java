/*
 * Tests the Booking_history list against the backend. order places a Tuk-tuk order for the
 * signed-in session. dispatch asks for a driver over the app's socket and waits for an
 * order-status event. The tests cover several things: a first page of ten rows, an eleventh row
 * that is a placeholder until the next page arrives, and payment labels by cash method. They also
 * check dates shown in the device's time zone, and that an accepted order opens Supplier_ongoing
 * while other orders open Book_details.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eltanor.application.SocketApp;
import com.eltanor.helper.Preferences;
import com.github.nkzawa.socketio.client.Socket;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Booking_historyTest extends BackendTest {

    /** Places a Tuk-tuk order with ParcelInfoPage's fields; returns its order_id. */
    static String order(String cashMethod, boolean twoDrops) throws Exception {
        // With one drop, both second-drop fields are still sent, as empty strings, rather than
        // left out.
        return api("supplierAppApi/order_processing", "pick_up_data", "{\"location\":\"Central Market\"}",
                "pick_up_lat_long", "{\"latitude\":11.57,\"longitude\":104.92}",
                "drop_off_data1", "{\"location\":\"Riverside\"}",
                "first_drop_off_lat_long", "{\"latitude\":11.56,\"longitude\":104.93}",
                "distance", "2.5", "base_price", "2.5", "vehicle_type", "2", "cash_collection_method_first", cashMethod,
                "drop_off_data2", twoDrops ? "{\"location\":\"Airport\"}" : "",
                "second_drop_off_lat_long", twoDrops ? "{\"latitude\":11.55,\"longitude\":104.84}" : "").getString("order_id");
    }

    /** Asks for a driver on the app's socket, as DriverInfo does, and waits until one accepts (status "2"). */
    static void dispatch(String orderId) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The cast requires the application object to be SocketApp. The test uses the app's own
        // socket, so the request comes from the same connection the screens listen on.
        Socket socket = ((SocketApp) c).getmSocket();
        CountDownLatch accepted = new CountDownLatch(1);
        // Any current_order_status event releases the latch; the handler does not check which
        // order the event is for.
        socket.on("current_order_status", args -> accepted.countDown());
        socket.emit("closest_vehicle_selection", new JSONObject().put("order_id", orderId).put("vehicle_type", "2")
                .put("supplier_id", new Preferences(c).getStringPreference(c, "session_id")));
        // The test fails if no status event arrives within 10 s of the request.
        assertTrue(accepted.await(10, TimeUnit.SECONDS));
    }

    static View row(Booking_history activity, int position) throws Exception {
        // A row's view holder exists only once the RecyclerView has laid that position out, so the
        // list is scrolled there first and then polled.
        activity.recyclerView.scrollToPosition(position);
        waitFor(() -> activity.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        signIn("96120101");
        // The oldest order is placed first. Its id is what the eleventh row, index 10, must hold
        // once the second page loads.
        String oldest = order("4", false);
        for (int i = 0; i < 10; i++) {
            order("4", false);
        }
        Booking_history activity = Robolectric.buildActivity(Booking_history.class).setup().get();
        waitFor(() -> activity.recyclerView.getChildCount() > 0);
        assertEquals(10, activity.adapter.getItemCount());

        activity.recyclerView.scrollBy(0, 100_000);

        // Straight after the scroll there are already 11 items, and item 10 has no order id, so it
        // is a placeholder. When the second page arrives, the real oldest order replaces it and
        // the count stays at 11.
        assertEquals(11, activity.adapter.getItemCount());
        assertNull(activity.adapter.getItem(10).getOrder_id());
        waitFor(() -> activity.adapter.getItem(10).getOrder_id() != null);
        assertEquals(11, activity.adapter.getItemCount());
        assertEquals(oldest, activity.adapter.getItem(10).getOrder_id());
    }

    @Test
    public void rowsShowLocalTimeAndPaymentAndOpenTheirTrip() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The JVM default zone is switched to Asia/Tokyo and restored in finally, so later tests
        // see the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        String ongoing = null;
        try {
            signIn("96120102");
            Booking_history empty = Robolectric.buildActivity(Booking_history.class).setup().get();
            // The screen has finished loading yet holds no rows, which shows how an account with
            // no orders is handled.
            waitFor(() -> !empty.isLoading);
            assertEquals(0, empty.adapter.getItemCount());

            // Methods are placed in the order 4, 3, 2, 1. Row 0 is the ongoing order, which is
            // method 1, so the labels map 1 to TRUE MONEY, 2 to PIPAY, 3 to WING and 4 to CASH.
            for (int method = 4; method >= 1; method--) {
                ongoing = order(String.valueOf(method), false);
            }
            dispatch(ongoing);
            Booking_history activity = Robolectric.buildActivity(Booking_history.class).setup().get();
            waitFor(() -> activity.adapter.getItemCount() == 4);
            String[] labels = {"TRUE MONEY", "PIPAY", "WING", "CASH"};
            for (int i = 0; i < 4; i++) {
                assertEquals(labels[i], ((TextView) row(activity, i).findViewById(R.id.pay_mode)).getText().toString());
            }
            String utc = activity.adapter.getItem(0).getBook_time();
            // The stored book time is a UTC instant parsed by Instant.parse. The row must show it
            // in the default zone, so a time of 00:00:00Z appears as 09:00:00 in Tokyo, which is
            // UTC+9.
            assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("Asia/Tokyo")).format(Instant.parse(utc)),
                    ((TextView) row(activity, 0).findViewById(R.id.date)).getText().toString());

            // The dispatched, accepted order opens Supplier_ongoing. Row 1 was never dispatched
            // and opens Book_details, with the row's order id passed as the extra.
            row(activity, 0).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(Supplier_ongoing.class.getName(), next.getComponent().getClassName());
            assertEquals(ongoing, next.getStringExtra("order_id"));
            row(activity, 1).performClick();
            next = shadowOf(activity).getNextStartedActivity();
            assertEquals(Book_details.class.getName(), next.getComponent().getClassName());
            assertEquals(activity.adapter.getItem(1).getOrder_id(), next.getStringExtra("order_id"));
        } finally {
            TimeZone.setDefault(zone);
            if (ongoing != null) {
                // The dispatched order is completed through the backend's driver/complete
                // endpoint, so it does not stay ongoing on the shared backend.
                call("POST", "driver/complete", "order_id", ongoing);
            }
        }
    }
}
