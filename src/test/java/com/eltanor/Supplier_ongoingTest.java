/*
 * Checks the supplier's ongoing-order screen for a dispatched order. The screen must show the
 * driver's name, plate, one route polyline and a marker with a bitmap icon. Call must dial the
 * driver, and cancel must ask first and then open CancelTripReason with the order id. A second
 * test feeds track_driver_route updates to the socket listener by hand, before and after the map
 * is fetched. It then checks that destroying the activity removes that listener from the
 * application's socket.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.eltanor.application.SocketApp;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class Supplier_ongoingTest extends BackendTest {

    @Test
    public void ongoingOrderShowsDriverRouteAndLiveMarkerWithCallAndCancel() throws Exception {
        signIn("96120301");
        String orderId = Booking_historyTest.order("4", false);
        Intent intent = new Intent().putExtra("order_id", orderId);
        // Open while the driver drives to the pickup (the stand-in's drive lasts two seconds).
        Supplier_ongoing open = Robolectric.buildActivity(Supplier_ongoing.class, intent).setup().get();
        GoogleMap openMap = CancelRide_pageTest.map(open);
        Booking_historyTest.dispatch(orderId);
        try {
            // Waits until some marker carries a bitmap icon, which shows the tracking update has
            // been turned into a drawn vehicle marker.
            waitFor(() -> openMap.getMarkers().stream().anyMatch(m -> m.getIcon().getBitmap() != null));

            // A second screen for the same order is opened after the first has its marker, and its
            // map must hold exactly one polyline.
            Supplier_ongoing activity = Robolectric.buildActivity(Supplier_ongoing.class, intent).setup().get();
            GoogleMap map = CancelRide_pageTest.map(activity);
            waitFor(() -> map.getPolylines().size() == 1);
            // Expected values come from fetch_driver_details for the same order; the shown name is
            // first and last name joined with no space.
            JSONObject driver = api("supplierAppApi/fetch_driver_details", "order_id", orderId)
                    .getJSONObject("data").getJSONObject("driver");
            assertEquals(driver.getString("first_name") + driver.getString("last_name"), activity.txt_name.getText().toString());
            assertEquals(driver.getJSONObject("vehicle_details").getString("plate_number"), activity.ride_num.getText().toString());

            activity.call.performClick();
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            // The dial URI is "tel:" followed by the ISD code and the number, again with no
            // separator.
            assertEquals("tel:" + driver.getString("isd") + driver.getString("phone_number"), dial.getDataString());

            activity.rcancel_booking.performClick();
            assertEquals(View.VISIBLE, activity.cancel_option.getVisibility());
            activity.button_yes.performClick();
            Intent cancel = shadowOf(activity).getNextStartedActivity();
            assertEquals(CancelTripReason.class.getName(), cancel.getComponent().getClassName());
            assertEquals(orderId, cancel.getStringExtra("order_id"));
        } finally {
            // Completing the order in finally ends it on the backend even when an assertion above
            // fails.
            call("POST", "driver/complete", "order_id", orderId);
        }
    }

    @Test
    public void aDriverWithoutALogoIsShownOnceTheMapIsThereAndALeftScreenStopsListening() throws Exception {
        signIn("96120302");
        Intent intent = new Intent().putExtra("order_id", Booking_historyTest.order("4", false));
        // The activity is only created, not fully set up, so its map may not exist yet when the
        // first update arrives.
        ActivityController<Supplier_ongoing> controller = Robolectric.buildActivity(Supplier_ongoing.class, intent).create();
        Socket socket = ((SocketApp) controller.get().getApplication()).getmSocket();
        List<Emitter.Listener> listeners = socket.listeners("track_driver_route");
        // The socket belongs to the application, so the last-registered listener is taken as the
        // one this activity's creation added.
        Emitter.Listener listener = listeners.get(listeners.size() - 1);
        // An empty vehicle_logo leaves no icon to load, and all values are passed as strings.
        JSONObject update = new JSONObject().put("latitude", "11.5").put("longitude", "104.8")
                .put("estimated_time", "60").put("vehicle_logo", "");

        listener.call(update);
        GoogleMap map = CancelRide_pageTest.map(controller.get());
        // The same update is delivered once before the map is fetched from the activity and once
        // after; the wait then needs a marker at exactly 11.5,104.8.
        listener.call(update);

        waitFor(() -> map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(new LatLng(11.5, 104.8))));
        controller.destroy();
        // Destroy must unregister this exact listener object from the shared socket.
        assertFalse(socket.listeners("track_driver_route").contains(listener));
    }
}
