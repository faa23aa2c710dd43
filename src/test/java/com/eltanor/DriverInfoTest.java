/*
 * Tests DriverInfo, the screen that searches for a driver for the stored order and follows that
 * driver on the map, using the backend and the app's socket. placeOrder signs in, places a
 * motorbike order and stores the preferences the screen reads. start opens the screen and captures
 * its map in the map field. The tests cover the found driver's details, the vehicle's movement and
 * route, calling and cancelling, and two-drop routes. They also cover passing over a driver who
 * leaves the 30-second offer unanswered, removal of socket listeners on destroy, and the no-driver
 * retry path.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltanor.application.SocketApp;
import com.eltanor.helper.Preferences;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DriverInfoTest extends BackendTest {
    DriverInfo activity;
    /**
     * map stays null until the fragment delivers it on the main looper, so checks on it first test
     * for null or run inside waitFor.
     */
    GoogleMap map;

    /** Signs in and places a motorbike order, leaving the preferences ParcelInfoPage leaves; returns the order id. */
    static String placeOrder(String phone, double lat, double lng, boolean twoDrops) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences preferences = new Preferences(context);
        // The "%s" placeholders format doubles as Java prints them, so 11.55 gives
        // {"latitude":11.55,"longitude":104.9}.
        String id = signIn(phone), at = "{\"latitude\":%s,\"longitude\":%s}";
        JSONObject order = call("POST", "supplierAppApi/order_processing/", "session_user_id", id,
                "session_unique_uuid", preferences.getStringPreference(context, "uid"), "vehicle_type", "1",
                "distance", "2", "base_price", "2.5", "pick_up_data", "{\"location\":\"Street 51\"}",
                "pick_up_lat_long", String.format(at, lat, lng), "drop_off_data1", "{\"location\":\"Street 63\"}",
                "first_drop_off_lat_long", String.format(at, 11.57, 104.93), "drop_off_data2", twoDrops ? "{\"location\":\"Street 9\"}" : "",
                "second_drop_off_lat_long", twoDrops ? String.format(at, 11.58, 104.94) : "");
        // These are the keys the screen reads. With one drop, drop2_lat and drop2_lon are stored
        // as empty strings. vehicle_selection_id starts at "1", and two tests overwrite it with
        // "3".
        String[][] stored = {{"order_id", order.getString("order_id")}, {"order_uid", order.getString("order_uid")},
                {"vehicle_selection_id", "1"}, {"pickup_lat", "" + lat}, {"pickup_lon", "" + lng}, {"drop1_lat", "11.57"},
                {"drop1_lon", "104.93"}, {"drop2_lat", twoDrops ? "11.58" : ""}, {"drop2_lon", twoDrops ? "104.94" : ""}};
        for (String[] pair : stored) {
            preferences.storeStringPreference(context, pair[0], pair[1]);
        }
        return order.getString("order_id");
    }

    /** The order's status in the backend. */
    static String status(String orderId) throws Exception {
        // The call uses the session of whichever phone signed in last.
        return api("commonAppApi/order_details", "order_id", orderId).getJSONObject("data").getString("order_status");
    }

    void start() throws Exception {
        activity = Robolectric.buildActivity(DriverInfo.class, new Intent().putExtra("tag", "tag").putExtra("total_charge", "2.5")).setup().get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    Marker vehicle() {
        // The vehicle is the only marker drawn flat. The method returns null until both the map
        // and that marker exist.
        return map == null ? null : map.getMarkers().stream().filter(Marker::isFlat).findFirst().orElse(null);
    }

    @Test
    public void theDriverFoundIsShownAndFollowedToThePickupOnTheRoute() throws Exception {
        String orderId = placeOrder("70500801", 11.55, 104.90, false);
        try {
            // A first screen (no search) loads the classes, so the second is up well before the
            // stand-in's two-second drive to the pickup ends and sees the marker move.
            Robolectric.buildActivity(DriverInfo.class).setup();
            start();
            waitFor(() -> vehicle() != null);
            LatLng first = vehicle().getPosition();
            waitFor(() -> !shown(R.id.cancel_booking) && shown(R.id.r_container));
            JSONObject driver = api("supplierAppApi/fetch_driver_details", "order_id", orderId).getJSONObject("data").getJSONObject("driver");
            assertEquals(driver.getString("first_name") + " " + driver.getString("last_name"), text(R.id.name));
            assertEquals(driver.getJSONObject("vehicle_details").getString("plate_number"), text(R.id.ride_num));
            assertEquals(" 0 sec", text(R.id.txt_arriving));
            // Waits until the vehicle is within 1e-6 degrees of the pickup, counting the latitude
            // and longitude differences summed.
            waitFor(() -> Math.abs(vehicle().getPosition().latitude - 11.55) + Math.abs(vehicle().getPosition().longitude - 104.90) < 1e-6);
            // This is the bearing from the first position to the pickup, in degrees clockwise from
            // north. The east offset is scaled by the cosine of the latitude so that one degree
            // east counts the same distance as one degree north. A start due south of the pickup
            // gives 0.
            double bearing = Math.toDegrees(Math.atan2((104.90 - first.longitude) * Math.cos(Math.toRadians(11.55)), 11.55 - first.latitude));
            // The formula wraps the rotation error into the range -180 to 180 before the 6-degree
            // check. For example, a rotation of 359 against a bearing of 1 gives (358 + 540) % 360
            // - 180 = -2. Adding 540 keeps Java's % from returning a negative value.
            assertEquals(0, ((vehicle().getRotation() - bearing) % 360 + 540) % 360 - 180, 6);

            List<Marker> markers = map.getMarkers();
            // Here the first marker is the pickup and the second is drop 1. The route has 20
            // points, running from the pickup to drop 1.
            assertEquals(new LatLng(11.55, 104.90), markers.get(0).getPosition());
            assertEquals(new LatLng(11.57, 104.93), markers.get(1).getPosition());
            waitFor(() -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() == 20);
            List<LatLng> route = map.getPolylines().get(0).getPoints();
            assertEquals(new LatLng(11.55, 104.90), route.get(0));
            assertEquals(new LatLng(11.57, 104.93), route.get(19));
        } finally {
            // Whatever the outcome, the order is cancelled with cancel_id "1" so the backend does
            // not keep it open.
            api("supplierAppApi/cancel_booking", "order_id", orderId, "cancel_id", "1");
        }
    }

    @Test
    public void callDialsTheDriverAndTheCancelPanelLeadsToTheReasons() throws Exception {
        String orderId = placeOrder("70500802", 11.551, 104.901, false);
        try {
            start();
            waitFor(() -> !text(R.id.name).isEmpty());
            JSONObject driver = api("supplierAppApi/fetch_driver_details", "order_id", orderId).getJSONObject("data").getJSONObject("driver");
            activity.findViewById(R.id.call).performClick();
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            // The dial URI joins the driver's isd code and phone number with nothing between them.
            assertEquals("tel:" + driver.getString("isd") + driver.getString("phone_number"), dial.getDataString());

            activity.findViewById(R.id.cancel_booking).performClick();
            assertTrue(shown(R.id.cancel_page));
            activity.findViewById(R.id.btn_no).performClick();
            // "No" closes the cancel panel and shows the driver container again. "Yes" leads on to
            // CancelTripReason.
            assertTrue(!shown(R.id.cancel_page) && shown(R.id.r_container));
            activity.findViewById(R.id.cancel_booking).performClick();
            activity.findViewById(R.id.btn_yes).performClick();
            assertEquals(CancelTripReason.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            api("supplierAppApi/cancel_booking", "order_id", orderId, "cancel_id", "1");
        }
    }

    @Test
    public void twoDropsDrawBothDropMarkersAndTwoRouteLegs() throws Exception {
        String orderId = placeOrder("70500803", 11.552, 104.902, true);
        try {
            start();
            // Two legs are drawn. The third marker is drop 2, and the second leg runs from drop 1
            // to drop 2.
            waitFor(() -> map != null && map.getPolylines().size() == 2);
            assertEquals(new LatLng(11.58, 104.94), map.getMarkers().get(2).getPosition());
            List<Polyline> legs = map.getPolylines();
            waitFor(() -> legs.get(1).getPoints().size() == 20);
            assertEquals(new LatLng(11.57, 104.93), legs.get(1).getPoints().get(0));
            assertEquals(new LatLng(11.58, 104.94), legs.get(1).getPoints().get(19));
        } finally {
            api("supplierAppApi/cancel_booking", "order_id", orderId, "cancel_id", "1");
        }
    }

    /** One of the two tests that wait out DriverInfo's 30-second offer. */
    @Test
    public void aDriverWhoDoesNotAnswerIsPassedOverForTheNextNearest() throws Exception {
        String orderId = placeOrder("70500805", 11.59, 104.94, false);
        // With vehicle_selection_id "3", the first driver offered is drv-pich. When that offer
        // goes unanswered for 30 s, drv-chea must be chosen.
        new Preferences(RuntimeEnvironment.getApplication()).storeStringPreference(RuntimeEnvironment.getApplication(), "vehicle_selection_id", "3");
        try {
            start();
            waitFor(() -> "drv-pich".equals(activity.driver_key));
            // Waits out the 30-second offer in real time, then polls until the next driver's name
            // is shown.
            Thread.sleep(30_000);
            waitFor(() -> !text(R.id.name).isEmpty());
            assertEquals("drv-chea", activity.driver_key);
            assertEquals("Chea Nhem", text(R.id.name));
        } finally {
            api("supplierAppApi/cancel_booking", "order_id", orderId, "cancel_id", "1");
        }
    }

    /** The other test that waits out the 30-second offer. */
    @Test
    public void backDuringAnOfferAsksNoOtherDriverAndTheLeftScreenStopsListening() throws Exception {
        String orderId = placeOrder("70500806", 11.59, 104.94, false);
        new Preferences(RuntimeEnvironment.getApplication()).storeStringPreference(RuntimeEnvironment.getApplication(), "vehicle_selection_id", "3");
        try {
            ActivityController<DriverInfo> controller = Robolectric.buildActivity(DriverInfo.class,
                    new Intent().putExtra("tag", "tag").putExtra("total_charge", "2.5")).setup();
            activity = controller.get();
            waitFor(() -> "drv-pich".equals(activity.driver_key));

            // After back is pressed mid-offer, 31 s pass and the looper runs everything due, yet
            // driver_key is still drv-pich, so no other driver was asked.
            activity.onBackPressed();
            Thread.sleep(31_000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("drv-pich", activity.driver_key);

            Socket socket = ((SocketApp) activity.getApplication()).getmSocket();
            String[] events = {"current_order_status", "track_driver_route", "get_arrived_status", "closest_vehicles_before_booking"};
            int[] before = new int[events.length];
            for (int i = 0; i < events.length; i++) {
                // Listener counts are taken per event before destroy. Each must fall by exactly
                // one afterwards: one listener removed per event, leaving other screens' listeners
                // on the shared socket untouched.
                before[i] = socket.listeners(events[i]).size();
            }
            controller.pause().stop().destroy();
            for (int i = 0; i < events.length; i++) {
                assertEquals(events[i], before[i] - 1, socket.listeners(events[i]).size());
            }
        } finally {
            api("supplierAppApi/cancel_booking", "order_id", orderId, "cancel_id", "1");
        }
    }

    @Test
    public void aPositionWithoutAVehicleIconStillShowsTheVehicle() throws Exception {
        // With the pickup at (13.0, 103.0), no driver is found, so the retry button is shown. That
        // is the state this test waits for before calling the listener by hand.
        placeOrder("70500807", 13.0, 103.0, false);
        start();
        waitFor(() -> map != null && shown(R.id.retry));
        // The socket belongs to the application and is shared by every screen, so the last
        // listener registered for the event is taken as this screen's. It is called with an empty
        // vehicle_logo.
        List<Emitter.Listener> listeners = ((SocketApp) activity.getApplication()).getmSocket().listeners("track_driver_route");

        listeners.get(listeners.size() - 1).call(new JSONObject().put("latitude", "13.0").put("longitude", "103.0")
                .put("estimated_time", "60").put("vehicle_logo", ""));

        waitFor(() -> vehicle() != null);
    }

    @Test
    public void noDriverNearThePickupOffersRetryAndGoBack() throws Exception {
        placeOrder("70500804", 13.0, 103.0, false);
        start();
        waitFor(() -> shown(R.id.retry));
        assertTrue(shown(R.id.go_back) && shown(R.id.driver_not_available));
        assertEquals(activity.getString(R.string.no_driver_available), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.retry).performClick();
        // Retry hides at once when clicked and reappears when the repeated search also finds no
        // driver.
        assertTrue(!shown(R.id.retry));
        waitFor(() -> shown(R.id.retry));

        activity.findViewById(R.id.go_back).performClick();
        assertEquals(Main2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Go back opens Main2Activity and also finishes this screen.
        assertTrue(activity.isFinishing());
    }
}
