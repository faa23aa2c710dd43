/*
 * Drives the saved-places screen against the backend. A place saved through the API shows as the
 * first list row. Pressing add with no name is refused with the missing-field snackbar, and with a
 * name it opens the map picker. The picked address reaches the screen through the "newlocation"
 * preferences; once the screen is back in front, the test expects a second row with that name and
 * address and the preference emptied.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class Saved_placesTest extends BackendTest {

    @Test
    public void listsPlacesAndAddsANamedOnePickedOnTheMap() throws Exception {
        signIn("96120501");
        api("commonAppApi/save_your_location", "save_place_name", "Home", "saveplace_address", "12 Street 240");
        ActivityController<Saved_places> controller = Robolectric.buildActivity(Saved_places.class).setup();
        Saved_places activity = controller.get();
        waitFor(() -> activity.listView.getChildCount() == 1);
        assertEquals("Home", ((TextView) activity.listView.getChildAt(0).findViewById(R.id.save_place_name)).getText().toString());

        activity.findViewById(R.id.btn_add_place).performClick();
        assertEquals(activity.getString(R.string.missing_field), snackbar(activity));

        activity.placeName.setText("Office");
        activity.findViewById(R.id.btn_add_place).performClick();
        assertEquals(Add_new_location_from_map.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Pause and stop come before the preference is written, so the restart and resume below
        // replay the return from the map picker, and the new row must come from that path.
        controller.pause().stop();
        SharedPreferences newLocation = activity.getSharedPreferences("newlocation", Context.MODE_PRIVATE);
        newLocation.edit().putString("location", "Phsar Thmei").apply();
        controller.restart().resume();

        waitFor(() -> activity.listView.getChildCount() == 2);
        assertEquals("Office", ((TextView) activity.listView.getChildAt(1).findViewById(R.id.save_place_name)).getText().toString());
        assertEquals("Phsar Thmei", ((TextView) activity.listView.getChildAt(1).findViewById(R.id.save_place_address)).getText().toString());
        // The screen must blank the picked address after using it, so it is not saved a second
        // time on a later resume.
        assertEquals("", newLocation.getString("location", ""));
    }
}
