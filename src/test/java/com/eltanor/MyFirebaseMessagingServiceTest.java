/*
 * Delivers push messages to the messaging service while a screen is open and checks where the app
 * goes next. A finished trip opens the review, an expired session logs out, and a new token is
 * kept for sign-in. push builds a fresh service for each message. next reads the first screen that
 * the open activity starts.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eltanor.helper.Preferences;
import com.eltanor.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyFirebaseMessagingServiceTest extends BackendTest {

    /**
     * Builds the service with setupService and passes it a message whose only data entry is
     * "type".
     */
    static void push(String type) {
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("x@gcm").addData("type", type).build());
    }

    /**
     * Peeks without consuming until a start appears, then takes it with getNextStartedActivity.
     */
    static String next(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tripCompletedOpensTheReview() throws Exception {
        signIn("70000401");
        Context c = RuntimeEnvironment.getApplication();
        Preferences p = new Preferences(c);
        // The array holds key and value pairs, and the loop steps by two, so it must keep an even
        // length.
        String[] at = {"pickup_lat", "11.56", "pickup_lon", "104.92", "drop1_lat", "11.58", "drop1_lon", "104.95"};
        for (int i = 0; i < at.length; i += 2) {
            p.storeStringPreference(c, at[i], at[i + 1]);
        }
        // Opens the trip screen as though from a notification, with firebase "1" and order_id "1".
        Intent intent = new Intent(c, DriverInfo.class).putExtra("firebase", "1").putExtra("order_id", "1");
        DriverInfo a = Robolectric.buildActivity(DriverInfo.class, intent).setup().get();
        push("TRIP_COMPLETED");
        assertEquals(ReviewPage.class.getName(), next(a));
    }

    @Test
    public void sessionExpiredLogsOut() throws Exception {
        String id = signIn("70000402");
        Context c = RuntimeEnvironment.getApplication();
        // The uid is read before the push, so the old id and uid can be sent to the backend
        // afterwards.
        String uid = new Preferences(c).getStringPreference(c, "uid");
        Intent intent = new Intent(c, VehichleSelection.class).putExtra("current_lat_long", "11.56,104.92")
                .putExtra("drop_location_lat_long1", "11.58,104.95").putExtra("drop_location_lat_long2", "");
        VehichleSelection a = Robolectric.buildActivity(VehichleSelection.class, intent).setup().get();
        push("SESSION_EXPIRED");
        assertEquals(WelcomeSliderSreen.class.getName(), next(a));
        assertEquals("", new Preferences(c).getStringPreference(c, "uid"));
        // After logout, the server answers the old session with "Session expired".
        assertEquals("Session expired", call("POST", "commonAppApi/users_record_details/",
                "session_user_id", id, "session_unique_uuid", uid).getString("msg"));
    }

    @Test
    public void theNewTokenIsKeptForSignIn() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("abc");
        // The token is stored in the "firebase" shared preferences under "regId".
        assertEquals("abc", RuntimeEnvironment.getApplication().getSharedPreferences("firebase", 0).getString("regId", ""));
    }
}
