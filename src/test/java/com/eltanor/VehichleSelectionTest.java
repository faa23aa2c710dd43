/*
 * Tests the vehicle-choice screen fed with the trip extras Main2Activity sends. trip builds those
 * extras, and start opens the screen and waits until two vehicle rows are shown. With no signIn
 * call, the distance request fails with "Session expired" and the loading dialog must be closed.
 * Signed in, the trip lists Tuk-tuk first, and a tap stores vehicle id 2. Confirm then opens
 * ParcelInfoPage carrying every incoming extra plus that id. Confirm with no tap is refused even
 * when an id from earlier is stored.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.eltanor.helper.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VehichleSelectionTest extends BackendTest {

    /** The trip extras Main2Activity hands on: pickup, drop 1 and, when asked, drop 2. */
    static Intent trip(Class<?> screen, double pickLat, double pickLng, boolean twoDrops) {
        // The intent carries a component, so the same extras can start any screen class passed in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Every key is always present: with twoDrops false the second-drop values are empty
        // strings, not absent. Coordinates are joined as decimal text, so 11.2 and 104.92 give
        // "11.2,104.92".
        String[][] extras = {
                {"current_lat_long", pickLat + "," + pickLng}, {"pickup_lat", "" + pickLat}, {"pickup_long", "" + pickLng},
                {"pickup_location", "Street 51"}, {"pickup_contact_name", "Dara"}, {"pickup_contact_num", "12000999"},
                {"pickup_note", "gate 2"}, {"drop_location_lat_long1", "11.57,104.93"}, {"drop_ist_location", "Street 63"},
                {"drop_ist_contact_name", "Sokha"}, {"drop_ist_contact_num", "12000888"}, {"drop_ist_pickup_note", "call"},
                {"ist_droplat", "11.57"}, {"ist_droplon", "104.93"},
                {"drop_location_lat_long2", twoDrops ? "11.58,104.94" : ""}, {"drop_second_location", twoDrops ? "Street 9" : ""},
                {"drop_second_contact_name", ""}, {"drop_second_contact_num", ""}, {"drop_second_note", ""},
                {"second_drop_lat", twoDrops ? "11.58" : ""}, {"second_drop_lon", twoDrops ? "104.94" : ""}};
        for (String[] extra : extras) {
            // All values go in as Strings, which the extra-by-extra check with getStringExtra in
            // theTappedVehicleGoesOnToTheParcelPage relies on.
            intent.putExtra(extra[0], extra[1]);
        }
        return intent;
    }

    VehichleSelection start() throws Exception {
        VehichleSelection activity = Robolectric.buildActivity(VehichleSelection.class,
                trip(VehichleSelection.class, 11.2, 104.92, false)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_vehicle_list);
        // start always uses the 11.2,104.92 trip, and two rows is the count that trip yields.
        waitFor(() -> list.getChildCount() == 2);
        return activity;
    }

    @Test
    public void aDistanceThatFailsClosesTheLoadingDialog() throws Exception {
        Robolectric.buildActivity(VehichleSelection.class, trip(VehichleSelection.class, 11.2, 104.92, false)).setup();

        // Waits for any toast at all, then checks its text and that the loading dialog is no
        // longer showing.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Session expired", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A 41 km trip: the motorbike (30 km at most) is not offered. */
    @Test
    public void theTappedVehicleGoesOnToTheParcelPage() throws Exception {
        signIn("70500601");
        VehichleSelection activity = start();
        assertEquals("41.157", ((TextView) activity.findViewById(R.id.total_distance)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycle_vehicle_list);
        TextView name = list.getChildAt(0).findViewById(R.id.vehicle_name);
        assertEquals("Tuk-tuk", name.getText().toString());

        list.getChildAt(0).performClick();
        Preferences preferences = new Preferences(activity);
        // The tap alone stores the choice in preferences, before confirm is pressed.
        assertEquals("2", preferences.getStringPreference(activity, "vehicle_selection_id"));
        activity.findViewById(R.id.btn_confirm_pickup).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParcelInfoPage.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("vehicle_selection_id"));
        Intent sent = activity.getIntent();
        // Every extra the screen received must reach ParcelInfoPage unchanged; the key is the
        // assertion message, so a failure names it.
        for (String key : sent.getExtras().keySet()) {
            assertEquals(key, sent.getStringExtra(key), next.getStringExtra(key));
        }
    }

    @Test
    public void confirmWithoutAVehicleIsRefusedEvenWithAnEarlierChoiceStored() throws Exception {
        signIn("70500602");
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        // An id of 3 is stored before the screen opens. The refusal below shows that a stored
        // value is not taken as a choice made on this screen.
        preferences.storeStringPreference(RuntimeEnvironment.getApplication(), "vehicle_selection_id", "3");
        VehichleSelection activity = start();

        activity.findViewById(R.id.btn_confirm_pickup).performClick();

        assertEquals(activity.getString(R.string.vehicle_type_not_selected), ShadowToast.getTextOfLatestToast());
        // A null here means no activity was started at all.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
