/*
 * Checks the Book_details trip-summary screen against orders placed with
 * Booking_historyTest.order. The tests compare the screen's place names, fare, distance and
 * duration texts with the placed order. They also check the map's markers and icons and where the
 * done button leads. Duration formatting is tested by calling GetBookingDetails.onPostExecute
 * directly with a reply whose total_time_taken has been edited. The last test delivers a reply
 * before the map fragment has handed over its map, and also creates a screen that is destroyed
 * straight away.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class Book_detailsTest extends BackendTest {

    /**
     * Non-empty pickup text is taken as the sign that the order-details reply has been applied to
     * the screen.
     */
    static Book_details open(String orderId) throws Exception {
        Book_details activity = Robolectric.buildActivity(Book_details.class, new Intent().putExtra("order_id", orderId)).setup().get();
        waitFor(() -> activity.pickup_location.getText().length() > 0);
        return activity;
    }

    @Test
    public void twoDropOrderShowsItsTripAndDoneGoesHome() throws Exception {
        // Each test signs in with its own phone number, so the orders it places are kept apart
        // from other tests' orders on the shared backend.
        signIn("96120201");
        Book_details activity = open(Booking_historyTest.order("4", true));

        assertEquals("Central Market", activity.pickup_location.getText().toString());
        assertEquals("Riverside", activity.drop_location.getText().toString());
        assertEquals("Airport", activity.second_drop_location.getText().toString());
        assertEquals(View.VISIBLE, activity.r2.getVisibility());
        assertEquals("2.50 USD", activity.total_fare.getText().toString());
        assertEquals("2.5 Km", activity.distance.getText().toString());
        // The duration text begins with a space, as in " 0 sec".
        assertEquals(" 0 sec", activity.duration.getText().toString());
        GoogleMap map = CancelRide_pageTest.map(activity);
        // The two markers are the two drops, in order: drop 1 with pin1, then drop 2 with pin2.
        // The pickup at (11.57, 104.92) gets no marker on this screen.
        assertEquals(2, map.getMarkers().size());
        assertEquals(new LatLng(11.56, 104.93), map.getMarkers().get(0).getPosition());
        assertEquals(R.drawable.pin1, map.getMarkers().get(0).getIcon().getResourceId());
        assertEquals(new LatLng(11.55, 104.84), map.getMarkers().get(1).getPosition());
        assertEquals(R.drawable.pin2, map.getMarkers().get(1).getIcon().getResourceId());

        activity.done.performClick();

        assertEquals(Main2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneDropHidesTheSecondRowAndDurationIsSplit() throws Exception {
        signIn("96120202");
        String orderId = Booking_historyTest.order("4", false);
        Book_details activity = open(orderId);

        assertEquals(View.GONE, activity.r2.getVisibility());
        GoogleMap map = CancelRide_pageTest.map(activity);
        assertEquals(1, map.getMarkers().size());
        assertEquals(R.drawable.pin1, map.getMarkers().get(0).getIcon().getResourceId());

        // Fetches the same reply the screen received, so only total_time_taken differs when it is
        // fed back through onPostExecute.
        JSONObject reply = api("commonAppApi/order_details", "order_id", orderId);
        reply.getJSONObject("data").put("total_time_taken", "3725");
        activity.new GetBookingDetails().onPostExecute(reply.toString());
        // 3725 s splits as 3600 + 120 + 5, which is 1 hour, 2 minutes and 5 seconds.
        assertEquals(" 1 hrs 2 mins 5 sec", activity.duration.getText().toString());

        // A non-integer time is fed in with no assertion afterwards, so the test only requires
        // that onPostExecute returns without throwing.
        reply.getJSONObject("data").put("total_time_taken", "12.5");
        activity.new GetBookingDetails().onPostExecute(reply.toString());
    }

    @Test
    public void aReplyBeforeTheMapIsDrawnWhenTheMapComesAndALeftScreenIgnoresItsReply() throws Exception {
        signIn("96120203");
        String orderId = Booking_historyTest.order("4", false);
        Intent intent = new Intent().putExtra("order_id", orderId);
        // This first screen is created and destroyed at once. Any request it started therefore
        // finishes for a screen that has gone, and the sleep and idle at the end let that reply be
        // handled. The test passes as long as nothing throws.
        Robolectric.buildActivity(Book_details.class, intent).create().destroy();
        // The screen is created but not started or resumed, and the reply is fed in by hand before
        // map(activity) idles the looper. The first marker must still appear once the map is
        // delivered.
        Book_details activity = Robolectric.buildActivity(Book_details.class, intent).create().get();

        activity.new GetBookingDetails().onPostExecute(api("commonAppApi/order_details", "order_id", orderId).toString());

        assertEquals(new LatLng(11.56, 104.93), CancelRide_pageTest.map(activity).getMarkers().get(0).getPosition());
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
